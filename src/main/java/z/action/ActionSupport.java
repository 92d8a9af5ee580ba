package z.action;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * action接口
 */
public class ActionSupport {
	/**
	 * 获取Context
	 * @return Context
	 */
	public Context getContext(){
		// Returns null on a thread with no bound context, as after Dispatcher removes it; every
		// helper below then throws NullPointerException.
		return Context.getActionContext();
	}
	/**
	 * 获取boolean
	 * @param argName	参数名
	 * @return	boolean
	 */
	public boolean getRequestBoolean(String argName){
		// Absent, blank or anything other than "true" in any letter case all give false, so absent
		// cannot be told apart from false.
		return getContext().getRequestBoolean(argName);
	}
	/**
	 * 获取Date
	 * @param argName	参数名
	 * @return	Date
	 */
	public Date getRequestDate(String argName){
		// Tries "yyyy-MM-dd HH:mm:ss", then "yyyy-MM-dd HH:mm", then "yyyy-MM-dd"; null if none
		// parses.
		return this.getContext().getRequestDate(argName);
	}
	/**
	 * 获取详情日期格式化
	 * @return	SimpleDateFormat
	 */
	public SimpleDateFormat getDetailFormat(){
		// Created once per Context and reused for the rest of that request.
		return this.getContext().getDetailFormat();
	}
	/**
	 * 获取Double
	 * @param argName	参数名
	 * @return	Double
	 */
	public Double getRequestDouble(String argName){
		return this.getContext().getRequestDouble(argName);
	}
	/**
	 * 获取Double
	 * @param argName	参数名
	 * @param defaultValue	默认值
	 * @return	Double
	 */
	public Double getRequestDouble(String argName, Double defaultValue){
		// The default covers both an absent parameter and one that fails to parse.
		return this.getContext().getRequestDouble(argName, defaultValue);
	}
	/**
	 * 获取Float
	 * @param argName	参数名
	 * @return	Float
	 */
	public Float getRequestFloat(String argName){
		return this.getContext().getRequestFloat(argName);
	}
	/**
	 * 获取Float
	 * @param argName	参数名
	 * @param defaultValue	默认值
	 * @return	Float
	 */
	public Float getRequestFloat(String argName, Float defaultValue){
		return this.getContext().getRequestFloat(argName, defaultValue);
	}
	/**
	 * 获取Integer
	 * @param argName	参数名
	 * @return	Integer
	 */
	public Integer getRequestInteger(String argName){
		return this.getContext().getRequestInteger(argName);
	}
	/**
	 * 获取Integer
	 * @param argName	参数名
	 * @param defaultValue	默认值
	 * @return	Integer
	 */
	public Integer getRequestInteger(String argName, Integer defaultValue){
		return this.getContext().getRequestInteger(argName, defaultValue);
	}
	/**
	 * 获取list({@code List<Integer>})
	 * @param argName	参数名
	 * @return list({@code List<Integer>})
	 */
	public List<Integer> getRequestIntegerList(String argName){
		// Comma-separated; entries that fail to parse are dropped, e.g. "1,x,3" gives [1, 3]. When
		// absent, returns an empty list that cannot be modified.
		return this.getContext().getRequestIntegerList(argName);
	}
	/**
	 * 获取Long
	 * @param argName	参数名
	 * @return	Long
	 */
	public Long getRequestLong(String argName){
		return this.getContext().getRequestLong(argName);
	}
	/**
	 * 获取Long
	 * @param argName	参数名
	 * @param defaultValue	默认值
	 * @return	Long
	 */
	public Long getRequestLong(String argName, Long defaultValue){
		return this.getContext().getRequestLong(argName, defaultValue);
	}
	/**
	 * 获取list({@code List<Long>})
	 * @param argName	参数名
	 * @return list({@code List<Long>})
	 */
	public List<Long> getRequestLongList(String argName){
		return this.getContext().getRequestLongList(argName);
	}
	/**
	 * 获取普通日期格式化
	 * @return	SimpleDateFormat
	 */
	public SimpleDateFormat getNormalFormat(){
		return this.getContext().getNormalFormat();
	}
	/**
	 * 获取HttpServletRequest
	 * @return	HttpServletRequest
	 */
	public HttpServletRequest getRequest(){
		return this.getContext().getRequest();
	}
	/**
	 * 获取请求ip
	 * @return	String
	 */
	public String getRequestIp(){
		return this.getContext().getRequestIp();
	}
	/**
	 * 获取HttpServletResponse
	 * @return	HttpServletResponse
	 */
	public HttpServletResponse getResponse(){
		return this.getContext().getResponse();
	}
	/**
	 * 获取HttpSession
	 * @return	HttpSession
	 */
	public HttpSession getSession(){
		// The no-argument getSession creates a session when none exists yet.
		return this.getContext().getSession();
	}
	/**
	 * 获取简单日期格式化
	 * @return	SimpleDateFormat
	 */
	public SimpleDateFormat getSimpleFormat(){
		return this.getContext().getSimpleFormat();
	}
	/**
	 * 获取String
	 * @param argName	参数名
	 * @return	String
	 */
	public String getRequestString(String argName){
		return this.getContext().getRequestString(argName);
	}
	/**
	 * 获取String
	 * @param argName	参数名
	 * @param defaultValue	默认值
	 * @return	String
	 */
	public String getRequestString(String argName, String defaultValue){
		// The default is used only when the lookup yields null.
		return this.getContext().getRequestString(argName, defaultValue);
	}
}
