/*
 * Offers one action for each result kind DispatcherTest checks: a Result reachable by api or path,
 * a view-path String, a redirect Result, and a null return.
 */
package z.action.sample;

import z.action.ActionSupport;
import z.action.Context;
import z.action.Result;
import z.action.api.Api;
import z.action.namespace.Action;
import z.action.namespace.Namespace;

@Namespace("shop")
public class ShopAction extends ActionSupport {

	@Api("shop.item")
	@Action("item")
	public Result item() {
		Result result = new Result("/view");
		result.getValues().put("id", getRequestInteger("id"));
		return result;
	}

	@Action("page")
	public String page() {
		return "/view";
	}

	@Action("list")
	public Result list(Context context) {
		// The target defaults to /list, and a to value with its own query string gets the values
		// appended after it.
		Result result = new Result(context.getRequestString("to", "/list"), true);
		result.getValues().put("page", 2);
		result.getValues().put("size", 10);
		result.getValues().put("q", "a&b c");
		return result;
	}

	@Action("none")
	public Object none() {
		return null;
	}
}
