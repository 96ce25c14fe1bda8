package tw.org.calravik.med.data.entity;

/**
 * 新知資料
 */
public class NwsData {
	private String title;
	private String date;
	private String href;
	
	/**
	 * 取得標題
	 * @return
	 */
	public String getTitle()
	{
		return this.title;
	}
	
	/**
	 * 設定標題
	 * @param data
	 */
	public void setTitle(String data)
	{
		this.title = data;
	}
	
	/**
	 * 取得日期
	 * @return
	 */
	public String getDate()
	{
		return this.date;
	}
	
	/**
	 * 設定日期
	 * @param data
	 */
	public void setDate(String data)
	{
		this.date = data;
	}
	
	/**
	 * 取得連結
	 * @return
	 */
	public String getHref()
	{
		return this.href;
	}
	
	/**
	 * 設定連結
	 * @param data
	 */
	public void setHref(String data)
	{
		this.href = data;
	}
}
