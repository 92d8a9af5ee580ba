package z.action;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * action的返回结果: 转发或重定向到view, 并带上values
 */
public class Result {
	private final String view;
	private final boolean redirect;
	/**
	 * Keeps insertion order, so a redirect lists the values in the order they were put.
	 */
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	/**
	 * 转发
	 * @param view
	 */
	public Result(String view) {
		this(view, false);
	}
	/**
	 * Result
	 * @param view
	 * @param redirect	true 重定向, false 转发
	 */
	public Result(String view, boolean redirect) {
		// View and redirect are fixed here; only the values map can change afterwards.
		this.view = view;
		this.redirect = redirect;
	}
	/**
	 * getView
	 * @return String
	 */
	public String getView() {
		return view;
	}
	/**
	 * isRedirect
	 * @return boolean
	 */
	public boolean isRedirect() {
		return redirect;
	}
	/**
	 * 转发时作为request attribute, 重定向时作为查询参数
	 * @return Map
	 */
	public Map<String, Object> getValues() {
		// Returns the live map, so actions put values into it directly.
		return values;
	}
}
