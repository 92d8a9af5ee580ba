/*
 * Reads parameter n through every typed getter of ActionSupport, both with and without defaults,
 * together with the list, date and client IP getters, and forwards all the results to /view.
 * DispatcherTest then compares the echoed text for each getter.
 */
package z.action.sample;

import java.util.Date;
import java.util.Map;

import z.action.ActionSupport;
import z.action.Result;
import z.action.api.Api;

public class ParamsAction extends ActionSupport {

	@Api("params")
	public Result params() {
		Result result = new Result("/view");
		Map<String, Object> values = result.getValues();
		values.put("bool", getRequestBoolean("n"));
		values.put("int", getRequestInteger("n"));
		values.put("intOr", getRequestInteger("n", -1));
		values.put("long", getRequestLong("n"));
		values.put("longOr", getRequestLong("n", -1L));
		values.put("double", getRequestDouble("n"));
		values.put("doubleOr", getRequestDouble("n", -1.0));
		values.put("float", getRequestFloat("n"));
		values.put("floatOr", getRequestFloat("n", -1f));
		values.put("string", getRequestString("n"));
		values.put("stringOr", getRequestString("n", "none"));
		values.put("ints", getRequestIntegerList("list"));
		values.put("longs", getRequestLongList("list"));
		Date date = getRequestDate("date");
		// Formatted with getDetailFormat so the view shows fixed text, for example 2020-01-02 as
		// 2020-01-02 00:00:00; a null date stays null and sets no attribute.
		values.put("date", date == null ? null : getDetailFormat().format(date));
		values.put("ip", getRequestIp());
		return result;
	}
}
