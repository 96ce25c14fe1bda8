package tw.org.calravik.med.data.entity;

import java.io.Serializable;

/**
 * 藥物分類資料 (第一層或第二層 CLASS)
 */
public class MedClassData implements Serializable {
	private String classID;
	private String classLevel;
	private String enName;
	private String chName;
	private String updateTime;
	
	/**
	 * 取得分類代號
	 * @return
	 */
	public String getClassID()
	{
		return this.classID;
	}
	
	/**
	 * 設定分類代號
	 * @param data
	 */
	public void setClassID(String data)
	{
		this.classID = data;
	}
	
	/**
	 * 取得分類等級代碼
	 * @return
	 */
	public String getClassLevel()
	{
		return this.classLevel;
	}
	
	/**
	 * 設定分類等級代碼
	 * @param data
	 */
	public void setClassLevel(String data)
	{
		this.classLevel = data;
	}
	
	/**
	 * 取得英文名稱
	 * @return
	 */
	public String getEnName()
	{
		return this.enName;
	}
	
	/**
	 * 設定英文名稱
	 * @param data
	 */
	public void setEnName(String data)
	{
		this.enName = data;
	}
	
	/**
	 * 取得中文名稱
	 * @return
	 */
	public String getChName()
	{
		return this.chName;
	}
	
	/**
	 * 設定中文名稱
	 * @param data
	 */
	public void setChName(String data)
	{
		this.chName = data;
	}
	
	/**
	 * 設定更新時間
	 * @param data
	 */
	public void setUpdateTime(String data)
	{
		this.updateTime = data;
	}
}
