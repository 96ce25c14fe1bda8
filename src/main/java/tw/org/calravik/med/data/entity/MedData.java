package tw.org.calravik.med.data.entity;

import java.io.Serializable;

/**
 * Plain holder for one drug record. Every field is a String with no parsing or checks, so null and
 * any text pass through as given. Without a declared serialVersionUID, adding, removing or
 * retyping a field changes the computed one, and copies serialized by the old shape will fail to
 * read.
 */
public class MedData implements Serializable {
	/**
	 * All fields stay null until their setter is called, so callers must handle null from any
	 * getter.
	 */
	private String medID;
	private String classLevel;
	private String classID;
	private String enName;
	private String chName;
	private String composit;
	private String symptom;
	private String usage;
	private String taboo;
	private String attention;
	private String injectionNotice;
	private String negativeReaction;
	private String interaction;
	private String doseType;
	private String hpCode;
	private String hiCode;
	private String pregLevel;
	private String millNotice;
	private String store;
	private String controlLevel;
	/**
	 * Kept as stored text. Nothing here resolves it against a base path.
	 */
	private String photo;
	private String remark;
	/**
	 * Held as text in whatever format the source supplies. Nothing in this class orders or
	 * compares it, so any ordering depends on that format.
	 */
	private String updateTime;
	private String licId;
	
	
	/**
	 * 取得醫令代號
	 * @return
	 */
	public String getMedID()
	{
		return medID;
	}
	
	/**
	 * 設定醫令代號
	 * @param data
	 */
	public void setMedID(String data)
	{
		// Setters overwrite without checks. Passing null clears the field.
		this.medID = data;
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
	 * 取得分類代碼
	 * @return
	 */
	public String getClassID()
	{
		return this.classID;
	}
	
	/**
	 * 設定分類代碼
	 * @param data
	 */
	public void setClassID(String data)
	{
		this.classID = data;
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
	 * 取得成份
	 * @return
	 */
	public String getComposit()
	{
		return this.composit;
	}
	
	/**
	 * 設定成份
	 * @param data
	 */
	public void setComposit(String data)
	{
		this.composit = data;
	}
	
	/**
	 * 取得治療適應症
	 * @return
	 */
	public String getSymptom()
	{
		return this.symptom;
	}
	
	/**
	 * 設定治療適應症
	 * @param data
	 */
	public void setSymptom(String data)
	{
		this.symptom = data;
	}
	
	/**
	 * 取得使用說明
	 * @return
	 */
	public String getUsage()
	{
		return this.usage;
	}
	
	/**
	 * 設定使用說明
	 * @param data
	 */
	public void setUsage(String data)
	{
		this.usage = data;
	}
	
	/**
	 * 取得禁忌症
	 * @return
	 */
	public String getTaboo()
	{
		return this.taboo;
	}
	
	/**
	 * 設定禁忌症
	 * @param data
	 */
	public void setTaboo(String data)
	{
		this.taboo = data;
	}
	
	/**
	 * 取得警語
	 * @return
	 */
	public String getAttention()
	{
		return this.attention;
	}
	
	/**
	 * 設定警語
	 * @param data
	 */
	public void setAttention(String data)
	{
		this.attention = data;
	}

	/**
	 * 取得注射注意事項
	 * @return
	 */
	public String getInjectionNotice()
	{
		return this.injectionNotice;
	}
	
	/**
	 * 設定注射注意事項
	 * @param data
	 */
	public void setInjectionNotice(String data)
	{
		this.injectionNotice = data;
	}
	
	/**
	 * 取得副作用
	 * @return
	 */
	public String getNegativeReaction()
	{
		return this.negativeReaction;
	}
	
	/**
	 * 設定副作用
	 * @param data
	 */
	public void setNegativeReaction(String data)
	{
		this.negativeReaction = data;
	}
	
	/**
	 * 取得交互作用事項
	 * @return
	 */
	public String getInteraction()
	{
		return this.interaction;
	}
	
	/**
	 * 設定交互作用事項
	 * @param data
	 */
	public void setInteraction(String data)
	{
		this.interaction = data;
	}
	
	/**
	 * 取得劑型
	 * @return
	 */
	public String getDoseType()
	{
		return this.doseType;
	}
	
	/**
	 * 設定劑型
	 * @param data
	 */
	public void setDoseType(String data)
	{
		this.doseType = data;
	}
	
	/**
	 * 取得健保代碼
	 * @return
	 */
	public String getHpCode()
	{
		return this.hpCode;
	}
	
	/**
	 * 設定健保代碼
	 * @param data
	 */
	public void setHpCode(String data)
	{
		this.hpCode = data;
	}
	
	/**
	 * 取得實核價格代碼
	 * @return
	 */
	public String getHiCode()
	{
		return this.hiCode;
	}
	
	/**
	 * 設定實核價格代碼
	 * @param data
	 */
	public void setHiCode(String data)
	{
		this.hiCode = data;
	}
	
	/**
	 * 取得妊娠等級
	 * @return
	 */
	public String getPregLevel()
	{
		return this.pregLevel;
	}
	
	/**
	 * 設定妊娠等級
	 * @param data
	 */
	public void setPregLevel(String data)
	{
		this.pregLevel = data;
	}
	
	/**
	 * 取得磨粉注意
	 * @return
	 */
	public String getMillNotice()
	{
		return this.millNotice;
	}
	
	/**
	 * 設定磨粉注意
	 * @param data
	 */
	public void setMillNotice(String data)
	{
		this.millNotice = data;
	}
	
	/**
	 * 取得儲存條件
	 * @return
	 */
	public String getStore()
	{
		return this.store;
	}
	
	/**
	 * 設定儲存條件
	 * @param data
	 */
	public void setStore(String data)
	{
		this.store = data;
	}
	
	/**
	 * 取得管制等級
	 * @return
	 */
	public String getControlLevel()
	{
		return this.controlLevel;
	}
	
	/**
	 * 設定管制等級
	 * @param data
	 */
	public void setControlLevel(String data)
	{
		this.controlLevel = data;
	}
	
	/**
	 * 取得照片相對連結
	 * @return
	 */
	public String getPhoto()
	{
		return this.photo;
	}
	
	/**
	 * 設定照片相對連結
	 * @param data
	 */
	public void setPhoto(String data)
	{
		this.photo = data;
	}
		
	/**
	 * 取得備註
	 * @return
	 */
	public String getRemark()
	{
		return this.remark;
	}
	
	/**
	 * 設定備註
	 * @param data
	 */
	public void setRemark(String data)
	{
		this.remark = data;
	}	
	
	/**
	 * 取得更新日期
	 * @return
	 */
	public String getUpdateTime()
	{
		return this.updateTime;
	}
	
	/**
	 * 設定更新日期
	 * @param data
	 */
	public void setUpdateTime(String data)
	{
		this.updateTime = data;
	}
	
	/**
	 * 取得許可證字號
	 * @return
	 */
	public String getLicId()
	{
		return this.licId;
	}
	
	/**
	 * 設定許可證字號
	 * @param data
	 */
	public void setLicId(String data)
	{
		this.licId = data;
	}
}
