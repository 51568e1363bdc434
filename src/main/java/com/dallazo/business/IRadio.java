/*
 * Declares the radio lookups, each returning the raw server reply as a String; RadioImp implements
 * them as GET requests.
 */
package com.dallazo.business;

import i88.utility.http.HttpUtilException;

public interface IRadio {

    String getRegions(String region, String type) throws HttpUtilException;

    String getRadioTypes() throws HttpUtilException;

    String getChannelsByType(String id) throws HttpUtilException;

    String getRadioPlayBill(String radioId) throws HttpUtilException;

}
