/*
 * Binds two methods to action name same in namespace dup, a duplicate that init must reject.
 */
package z.action.sample;

import z.action.namespace.Action;
import z.action.namespace.Namespace;

@Namespace("dup")
public class DupAction {

	@Action("same")
	public String first() {
		return "/view";
	}

	@Action("same")
	public String second() {
		return "/view";
	}
}
