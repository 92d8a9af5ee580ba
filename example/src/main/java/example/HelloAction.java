package example;

import z.action.ActionSupport;
import z.action.Context;
import z.action.Result;
import z.action.api.Api;
import z.action.namespace.Action;
import z.action.namespace.Namespace;

/**
 * /hello/show or /?api=hello.show, and /hello/go
 */
@Namespace("hello")
public class HelloAction extends ActionSupport {

	/**
	 * Forwards to show.jsp with the typed parameters and the client IP as request attributes.
	 * @return Result
	 */
	@Api("hello.show")
	@Action("show")
	public Result show() {
		// The single-argument constructor forwards, so each value below reaches show.jsp as a
		// request attribute under its key.
		Result result = new Result("/show.jsp");
		result.getValues().put("name", getRequestString("name", "guest"));
		result.getValues().put("age", getRequestInteger("age", 0));
		result.getValues().put("ids", getRequestLongList("ids"));
		result.getValues().put("day", getRequestDate("day"));
		result.getValues().put("ip", getRequestIp());
		return result;
	}

	/**
	 * Redirects to /hello/show with name and age as query parameters.
	 * @param context
	 * @return Result
	 */
	@Action("go")
	public Result go(Context context) {
		// A redirect view carries the context path itself; the values become query parameters in
		// put order, name before age.
		Result result = new Result(context.getRequest().getContextPath() + "/hello/show", true);
		result.getValues().put("name", "redirected");
		// Age falls back to 1 when the parameter is absent.
		result.getValues().put("age", context.getRequestInteger("age", 1));
		return result;
	}
}
