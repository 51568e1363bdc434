/*
 * Declares the app's book-side calls: catalogue paging, comments, chapters and audio, favourites,
 * subscriptions, account sign-up and login, search, feedback and play-count reporting. Every
 * method returns the server reply as a raw String, so parsing is left to callers. Every method may
 * also throw HttpUtilException from the i88 HTTP utility. The favourite add and remove calls are
 * overloaded, and callers pick the form by argument type.
 */
package com.dallazo.business;

import i88.utility.http.HttpUtilException;

import java.util.List;

public interface IBook {

    String getRandomBook(long channelId) throws HttpUtilException;

    String getFrontPage(long channelId, int page, int pageSize) throws HttpUtilException;

    String getBooksByPage(long channelId, int page, int pageSize) throws HttpUtilException;

    /**
     * Takes the same channel, page and page size as the three-parameter form, plus a List of book
     * ids and a label string; overload resolution picks it only when all five arguments are given.
     */
    String getBooksByPage(long channelId, int page, int pageSize, List<Long> bookIIds, String ChannelLabel) throws HttpUtilException;

    String getTopCommentsByBook(long bookId,int page, int pageSize, int maxNum) throws HttpUtilException;

    String getNewCommentsByBook(long bookId,int page, int pageSize, int sinceId) throws HttpUtilException;

    String topTheComments(long commentId) throws HttpUtilException;

    String getChapterByPage(long bookId, int page, int pageSize) throws HttpUtilException;

    String getBook(long bookId) throws HttpUtilException;

    String getBookByShake() throws HttpUtilException;

    String getFavoriteBook(int page, int pageSize) throws HttpUtilException;

    String removeFavoriteBook(long bookId) throws HttpUtilException;

    /**
     * List overload of the single-id removal; the add pair below has the same shape.
     */
    String removeFavoriteBook(List<Long> bookId) throws HttpUtilException;

    String addFavoriteBook(long bookId) throws HttpUtilException;

    String addFavoriteBook(List<Long> bookId) throws HttpUtilException;

    String getSubscription(int page, int pageSize) throws HttpUtilException;

    String findPassword(String email) throws HttpUtilException;

    String modifyNickName(String nickName) throws HttpUtilException;

    String addComments(long bookId, int i, String commentText) throws HttpUtilException;

    String getMyLoveData(int page, int pageSize) throws HttpUtilException;

    String getDefaultInterests() throws HttpUtilException;

    String guessULike(List<Integer> favorites, int page, int pageSize) throws HttpUtilException;

    String registerByemail(String email, String password) throws HttpUtilException;

    String authenticationByEmail(String email, String password) throws HttpUtilException;

    // 第三方登录
    String authenticationByThirdParty(String accessToken, String uid, String thirdPartyType) throws HttpUtilException;

    String IntegrationEvent(String event) throws HttpUtilException;

    String getHotKeyword() throws HttpUtilException;

    String findBooksByPage(String keyword, int page, int pageSize, String filter) throws HttpUtilException;

    /**
     * Varargs, so a call may pass separate ints, an int array or nothing; a call with no arguments
     * hands implementations an empty array.
     */
    String addSubscriberInterest(int... favorites) throws HttpUtilException;

    String addFeedback(String content, String contact) throws HttpUtilException;

    String getChannels(long parentId, String filter) throws HttpUtilException;

    String getAudioURL(long bookId, long chapterId) throws HttpUtilException;

    String collectChapterPlayCount(long bookId, int chapterNum, int playCount) throws HttpUtilException;

    String getChannelLabel(long channelId) throws HttpUtilException;
}
