/*
 * Record of one traffic measurement: source, amount, network type, direction and a timestamp. The
 * instance initializer stamps AddDate with the construction time. getNetType turns the enum into
 * an int code: 1 for Wifi, and 0 for ThreeGeneration or when no type is set.
 */
package i88.utility.http;

import java.util.Date;

public class NetTrafficStatisticsModel {

	private int NetTrafficStatisticsID;
	private String Source;
	private float Traffic;
	private NetType m_NetType;
	private int Direction;
	private Date AddDate;

	/**
	 * Direction codes for setDirection; HttpUtil passes DIRECTION_DOWN with received response
	 * sizes.
	 */
	public static final int DIRECTION_UP = 0;
	public static final int DIRECTION_DOWN = 1;

	{
		AddDate = new Date();
	}

	public int getNetTrafficStatisticsID() {
		return NetTrafficStatisticsID;
	}

	public void setNetTrafficStatisticsID(int netTrafficStatisticsID) {
		NetTrafficStatisticsID = netTrafficStatisticsID;
	}

	public float getTraffic() {
		return Traffic;
	}

	public void setTraffic(float traffic) {
		Traffic = traffic;
	}

	public int getNetType() {
		int _NetType = 0;
		if (m_NetType == NetType.ThreeGeneration) {
			_NetType = 0;
		} else if (m_NetType == NetType.Wifi) {
			_NetType = 1;
		}

		return _NetType;
	}

	public void setNetType(NetType netType) {
		m_NetType = netType;
	}

	public Date getAddDate() {
		return AddDate;
	}

	public void setAddDate(Date addDate) {
		AddDate = addDate;
	}

	public String getSource() {
		return Source;
	}

	public void setSource(String source) {
		Source = source;
	}

	public int getDirection() {
		return Direction;
	}

	public void setDirection(int direction) {
		Direction = direction;
	}

	public enum NetType {
		ThreeGeneration, Wifi
	}
}
