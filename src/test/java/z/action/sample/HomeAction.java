/*
 * Puts action hello in the empty namespace, reached as a one-segment path.
 */
package z.action.sample;

import z.action.namespace.Action;
import z.action.namespace.Namespace;

@Namespace
public class HomeAction {

	@Action("hello")
	public String hello() {
		return "/view";
	}
}
