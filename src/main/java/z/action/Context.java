/*
 * Keeps the current servlet request and response in a per-thread slot, so code reached during a
 * dispatch can read typed request parameters without being handed the request. setActionContext
 * builds a new instance for the calling thread, getActionContext returns it and
 * removeActionContext clears it; Dispatcher sets it at the start of each request and removes it in
 * a finally block. Every typed getter goes through preGetValue, passes the raw value through
 * ZUtils.trimStringNull and treats null as missing. It then parses the value, returning null, a
 * default, an empty list or false when the value is missing or does not parse. Three date formats
 * are built lazily and cached on the instance.
 */
package z.action;

import com.google.inject.internal.Lists;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import z.tool.util.ZUtils;

/**
 * 上下文
 */
public final class Context {
	/**
	 * One Context per thread; a value left here after a request could be seen by a later request
	 * served on the same thread, which is why callers pair set with remove.
	 */
	private static final ThreadLocal<Context> ACTION_CONTEXT = new ThreadLocal<Context>();
	private static final Log LOG = LogFactory.getLog(Context.class);
	
	/**
	 * getActionContext
	 * @return Context
	 */
	public static Context getActionContext() {
		// Returns null when no context was set on this thread, so ActionSupport's getters would
		// throw NullPointerException when called outside a dispatch.
		return ACTION_CONTEXT.get();
	}

	/**
	 * removeActionContext
	 * @return Context
	 */
	public static Context removeActionContext() {
		// The removed context is still returned (or null if none was set), so the caller can
		// inspect it after clearing the slot.
		Context context = getActionContext();
		if (context != null) {
			ACTION_CONTEXT.remove();
		}
		return context;
	}

	/**
	 * setActionContext
	 * @param request
	 * @param response
	 * @return Context
	 */
	public static Context setActionContext(HttpServletRequest request,
			HttpServletResponse response) {
		// Replaces any context already held by this thread; the value returned is the new
		// instance.
		ACTION_CONTEXT.set(new Context(request, response));
		return getActionContext();
	}
	
	/**
	 * Private, so instances exist only through setActionContext.
	 */
	private Context(HttpServletRequest request, HttpServletResponse response){
		this.request = request;
		this.response = response;
	}

	/**
	 * Date formats are built on first use by their getters and then reused; each Context serves
	 * one thread, so these instances are not shared between threads.
	 */
	private SimpleDateFormat detailFormat;
	private SimpleDateFormat normalFormat;
	private HttpServletRequest request;
	private HttpServletResponse response;
	private SimpleDateFormat simpleFormat;

	/**
	 * getRequestBoolean
	 * @param argName	参数名
	 * @return boolean
	 */
	public boolean getRequestBoolean(String argName) {
		// A missing value gives false, and Boolean.valueOf is true only for "true" in any letter
		// case, so "yes" or "1" also give false.
		String string = preGetValue(argName, true);
		if (string == null) {
			return false;
		} else {
			try {
				return Boolean.valueOf(string);
			} catch (Exception e) {
				return false;
			}
		}
	}

	/**
	 * getRequestDate
	 * @param argName	参数名
	 * @return Date
	 */
	public Date getRequestDate(String argName) {
		// Patterns are tried from most to least detailed: a value with seconds matches the first,
		// one with hours and minutes only matches the second, a day-only value matches the third,
		// and if none parse the result is null.
		String string = preGetValue(argName, true);
		if (string == null) {
			return null;
		} else {
			Date date = null;
			try {
				date = getDetailFormat().parse(string);
			} catch (ParseException detailEx) {
				try {
					date = getNormalFormat().parse(string);
				} catch (Exception normalEx) {
					try {
						date = getSimpleFormat().parse(string);
					} catch (Exception e) {
						
					}
				}
			}
			return date;
		}
	}
	//详情日期格式化
	/**
	 * getDetailFormat
	 * @return SimpleDateFormat
	 */
	public SimpleDateFormat getDetailFormat() {
		// Created once per Context and reused by later calls, including each fallback step in
		// getRequestDate.
		if (detailFormat == null) {
			detailFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
		return detailFormat;
	}
	/**
	 * getRequestDouble
	 * @param argName	参数名
	 * @return Double
	 */
	public Double getRequestDouble(String argName) {
		// A value that does not parse, such as "abc", gives null rather than an exception.
		String string = preGetValue(argName, true);
		if (string == null) {
			return null;
		} else {
			try {
				return Double.parseDouble(string);
			} catch (Exception e) {
				return null;
			}
		}
	}
	/**
	 * getRequestDouble
	 * @param argName	参数名
	 * @param defaultValue	默认值
	 * @return Double
	 */
	public Double getRequestDouble(String argName, Double defaultValue) {
		// The default applies both when the parameter is absent and when it does not parse.
		Double value = getRequestDouble(argName);
		return value == null ? defaultValue : value;
	}

	/**
	 * getRequestFloat
	 * @param argName	参数名
	 * @return Float
	 */
	public Float getRequestFloat(String argName) {
		String string = preGetValue(argName, true);
		if (string == null) {
			return null;
		} else {
			try {
				return Float.parseFloat(string);
			} catch (Exception e) {
				return null;
			}
		}
	}
	/**
	 * getRequestFloat
	 * @param argName	参数名
	 * @param defaultValue	默认值
	 * @return Float
	 */
	public Float getRequestFloat(String argName, Float defaultValue) {
		Float value = getRequestFloat(argName);
		return value == null ? defaultValue : value;
	}

	/**
	 * getRequestInteger
	 * @param argName	参数名
	 * @return Integer
	 */
	public Integer getRequestInteger(String argName) {
		// Values outside int range such as "3000000000", and decimals such as "1.5", fail to parse
		// and give null.
		String string = preGetValue(argName, true);
		if (string == null) {
			return null;
		} else {
			try {
				return Integer.parseInt(string);
			} catch (Exception e) {
				return null;
			}
		}
	}

	/**
	 * getRequestInteger
	 * @param argName	参数名
	 * @param defaultValue	默认值
	 * @return Integer
	 */
	public Integer getRequestInteger(String argName, Integer defaultValue) {
		Integer value = getRequestInteger(argName);
		return value == null ? defaultValue : value;
	}
	
	/**
	 * getRequestIntegerList
	 * @param argName	参数名
	 * @return List({@code List<Integer>})
	 */
	public List<Integer> getRequestIntegerList(String argName) {
		// Splits on commas and keeps only entries that parse, so "1,x,3" gives [1, 3]; entries are
		// not trimmed, so " 2" is dropped. A missing parameter gives the immutable
		// Collections.emptyList, while a present one gives a new mutable list.
		String string = preGetValue(argName, true);
		if (string == null) {
			return Collections.emptyList();
		} else {
			String[] values = string.split(",");
			List<Integer> list = Lists.newArrayList();
			for (String value : values) {
				try {
					list.add(Integer.parseInt(value));
				} catch (Exception e) {
					
				}
			}
			return list;
		}
	}

	/**
	 * getRequestLong
	 * @param argName	参数名
	 * @return Long
	 */
	public Long getRequestLong(String argName) {
		// Accepts the full long range, so "3000000000" parses here although getRequestInteger
		// returns null for it.
		String string = preGetValue(argName, true);
		if (string == null) {
			return null;
		} else {
			try {
				return Long.parseLong(string);
			} catch (Exception e) {
				return null;
			}
		}
	}

	/**
	 * getRequestLong
	 * @param argName	参数名
	 * @param defaultValue	默认值
	 * @return Long
	 */
	public Long getRequestLong(String argName, Long defaultValue) {
		Long value = getRequestLong(argName);
		return value == null ? defaultValue : value;
	}
	/**
	 * getRequestLongList
	 * @param argName	参数名
	 * @return List({@code List<Long>})
	 */
	public List<Long> getRequestLongList(String argName) {
		// Same splitting rules as getRequestIntegerList, with long parsing: unparseable entries
		// are skipped silently.
		String string = preGetValue(argName, true);
		if (string == null) {
			return Collections.emptyList();
		} else {
			String[] values = string.split(",");
			List<Long> list = Lists.newArrayList();
			for (String value : values) {
				try {
					list.add(Long.parseLong(value));
				} catch (Exception e) {
					
				}
			}
			return list;
		}
	}
	/**
	 * getNormalFormat
	 * @return SimpleDateFormat
	 */
	public SimpleDateFormat getNormalFormat() {
		// Minute precision, the middle step of the getRequestDate fallback.
		if (normalFormat == null) {
			normalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		}
		return normalFormat;
	}

	/**
	 * getRequest
	 * @return HttpServletRequest
	 */
	public HttpServletRequest getRequest() {
		return this.request;
	}

	/**
	 * getRequestIp
	 * @return String
	 */
	public String getRequestIp() {
		if (getRequest() == null) {
			return null;
		} else {
			// Headers are checked in order, and a header counts only if it is not empty per
			// ZUtils.isEmpty and not "unknown" ignoring case; if none qualifies, the socket's
			// remote address is used.
			String ip = getRequest().getHeader("x-forwarded-for");
			if (ZUtils.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
				ip = getRequest().getHeader("Proxy-Client-IP");
				if (ZUtils.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
					ip = getRequest().getHeader("WL-Proxy-Client-IP");
					if (ZUtils.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
						ip = getRequest().getRemoteAddr();
					}
				}
			}
			// A forwarded header can list a chain separated by commas; only the part before the
			// first comma is kept, so "client, proxy1" gives "client".
			int idx = -1;
			if (!ZUtils.isEmpty(ip) && (idx = ip.indexOf(',')) > -1) {
				ip = ip.substring(0, idx);
			}
			return ip;
		}
	}

	/**
	 * getResponse
	 * @return HttpServletResponse
	 */
	public HttpServletResponse getResponse() {
		return this.response;
	}

	/**
	 * getSession
	 * @return HttpSession
	 */
	public HttpSession getSession() {
		// HttpServletRequest.getSession() creates a session when none exists, so calling this can
		// start one.
		return getRequest() == null ? null : getRequest().getSession();
	}

	/**
	 * getSimpleFormat
	 * @return SimpleDateFormat
	 */
	public SimpleDateFormat getSimpleFormat() {
		if (simpleFormat == null) {
			simpleFormat = new SimpleDateFormat("yyyy-MM-dd");
		}
		return simpleFormat;
	}

	/**
	 * getRequestString
	 * @param argName	参数名
	 * @return String
	 */
	public String getRequestString(String argName) {
		// Uses the same normalisation as the typed getters, so a value that trimStringNull turns
		// into null comes back as null.
		return preGetValue(argName, true);
	}

	/**
	 * getRequestString
	 * @param argName	参数名
	 * @param defaultValue	默认值
	 * @return String
	 */
	public String getRequestString(String argName, String defaultValue) {
		String value = getRequestString(argName);
		return value == null ? defaultValue : value;
	}

	/**
	 * tryToGetApi
	 * @return String
	 */
	public String tryToGetApi(){
		// Tries the standard parameter lookup first and falls back to scanning the raw query
		// string only when that finds nothing.
		final String argName = "api";
		String value = preGetValue(argName, true);
		if (value == null) {
			value = preGetValue(argName, false);
		}
		if (value == null && LOG.isDebugEnabled()) {
			LOG.debug(new StringBuilder("method:getStringDeeply").append(
					",contentType:").append(this.request.getContentType())
					.append(",argName:").append(argName).toString());
		}
		return value;
	}

	private String preGetValue(String argName, boolean typical) {
		// A null request or null name short-circuits to null for every getter.
		if (getRequest() == null || argName == null) {
			return null;
		} else {
			String paramValue = null;
			if (typical){
				// getParameter covers query-string and form-body parameters alike.
				paramValue = getRequest().getParameter(argName);
			}else{
				final String queryString = ZUtils.trimStringNull(getRequest().getQueryString());
				if(queryString == null){
					return null;
				}
				// lookingAt() needs the name at the very start of the query string, optionally after
				// one ? or &, and the value ends at the next &. For example, "api=a.b&id=5" gives "a.b".
				final Pattern pattern = Pattern.compile("(\\?|&){0,1}" + argName + "=([^&]*)");
				final Matcher matcher = pattern.matcher(queryString);
				// The pattern always has two groups, so matching depends on lookingAt alone;
				// because the name must sit at the start, "id=5&api=x" finds nothing.
				if(matcher.lookingAt() && matcher.groupCount()>=2){
					paramValue = matcher.group(2);
				}
			}
			// Both lookup paths end in the same normalisation, so a null result from
			// trimStringNull is reported as missing.
			if((paramValue = ZUtils.trimStringNull(paramValue)) == null){
				return null;
			}else{
				return paramValue;
			}
		}
	}
}
