package tw.org.calravik.med.data.entity;

/**
 * 廣告資料
 */
public class PostData {
	private String icon;
	private String url;
	
	/**
	 * 取得圖檔名稱
	 * @return
	 */
	public String getIcon()
	{
		return this.icon;
	}
	
	/**
	 * 設定圖檔名稱
	 * @param data
	 */
	public void setIcon(String data)
	{
		this.icon = data;
	}
	
	/**
	 * 取得連結網址
	 * @return
	 */
	public String getUrl()
	{
		return this.url;
	}
	
	/**
	 * 設定連結網址
	 * @param data
	 */
	public void setUrl(String data)
	{
		this.url = data;
	}
}
