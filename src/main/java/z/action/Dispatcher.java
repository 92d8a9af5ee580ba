/*
 * Servlet that routes GET and POST requests to annotated action methods and renders what they
 * return. On init it reads a properties file, whose name comes from the zActionFile init parameter
 * or defaults to zAction.properties. It loads each listed class from the configured package and
 * fills two tables: one keyed by Api value, the other by Namespace value and then by Action value.
 * For each request an "api" parameter, if present, picks from the first table; otherwise the path
 * after the context path is split into namespace and action. The chosen method runs on a new
 * instance, and a Result forwards with its values as request attributes or redirects with them as
 * query parameters, while a String result forwards to that path.
 */
package z.action;

import com.google.inject.internal.Maps;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import z.action.api.Api;
import z.action.namespace.Action;
import z.action.namespace.Namespace;
import z.tool.util.PropertiesLoader;
import z.tool.util.ZUtils;

/**
 * 分发器
 */
public class Dispatcher extends HttpServlet {

	private static final Log LOG = LogFactory.getLog(Dispatcher.class);
	private static final long serialVersionUID = 1L;
	private static final String DEFAULT_Z_ACTION_FILE = "zAction.properties";
	/**
	 * Property holding the package name prefixed to every class listed under z.action.
	 */
	private static final String Z_PACKAGE_KEY = "z.package";
	/**
	 * Property holding comma-separated class names, each resolved inside the z.package package.
	 */
	private static final String Z_ACTION_KEY = "z.action";
	private String zActionFile = DEFAULT_Z_ACTION_FILE;
	
	/**
	 * Written only in init0 and then only read while dispatching; keys are trimmed Api values.
	 */
	private Map<String, ClassMethodStruct> apiCache = Maps.newHashMap();
	/**
	 * Outer key is the trimmed Namespace value, inner key the trimmed Action value.
	 */
	private Map<String, Map<String,ClassMethodStruct>> namespaceCache = Maps.newHashMap();
	
	protected ServletConfig config;
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		this.config = config;
		// An empty init parameter falls back to the default file name, as judged by
		// ZUtils.getNotEmptyString.
		this.zActionFile = ZUtils.getNotEmptyString(config.getInitParameter("zActionFile"), DEFAULT_Z_ACTION_FILE);
		init0();
	}
	/**
	 * getInstance
	 * @param action
	 * @return Object
	 */
	protected Object getInstance(Class<?> action) {
		try {
			// Needs an accessible no-argument constructor; a new instance per call means actions
			// keep no state between requests. Failures become ActionError, which the dispatch
			// catch turns into ServletException.
			return action.newInstance();
		} catch (Exception e) {
			throw new ActionError(e);
		}
	}
	/**
	 * dispatcher
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void dispatcher(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		try {
			Context actionContext = Context.setActionContext(request, response);
			// An api parameter takes priority over the request path for choosing the method.
			String api = actionContext.tryToGetApi();
			String namespace = null;
			String action = null;
			ClassMethodStruct classMethodStruct = null;
			if(ZUtils.isEmpty(api)){
				/*
				 * 获取命名空间和方法
				 */
				String uri = request.getRequestURI().substring(request.getContextPath().length());
				if('/' == uri.charAt(0)){
					uri = uri.substring(1);
				}
				// Limit 2 keeps any deeper path in the action, so "a/b/c" gives namespace "a" and
				// action "b/c".
				String[] namespaceAndAction=uri.split("/",2);
				if(2 == namespaceAndAction.length){
					namespace = namespaceAndAction[0];
					action = namespaceAndAction[1];
				}else{
					namespace = "";
					action = namespaceAndAction[0];
				}
				if(LOG.isDebugEnabled()){
					LOG.debug(new StringBuilder("method:dispatcher")
					.append(",namespace:").append(namespace)
					.append(",action:").append(action)
					.toString());
				}
				// An unknown namespace or action leaves classMethodStruct null, which is reported
				// as a ServletException below.
				Map<String,ClassMethodStruct> actionClassMethodStruct = namespaceCache.get(namespace);
				if(actionClassMethodStruct != null){
					classMethodStruct = actionClassMethodStruct.get(action);
				}
			}else{
				if(LOG.isDebugEnabled()){
					LOG.debug(new StringBuilder("method:dispatcher")
					.append(",api:").append(api).toString());
				}
				classMethodStruct = apiCache.get(api);
			}
			if (classMethodStruct == null) {
				if(LOG.isDebugEnabled()){
					LOG.debug(new StringBuilder("method:dispatcher")
					.append(",desc:").append("cannot find classMethoStruct")
					.append(",api:").append(api)
					.append(",namespace:").append(namespace)
					.append(",action:").append(action)
					.toString());
				}
				throw new ServletException(new StringBuilder("cannot find classMethoStruct").append(",api:").append(api)
						.append(",namespace:").append(namespace)
						.append(",action:").append(action)
						.toString());
			} else {
				Class<?> actionClass = classMethodStruct.getClazz();
				Method method = classMethodStruct.getMethod();
				try {
					// Parameters declared as Context receive the current context; every other
					// parameter receives null.
					Class[] paramTypes = method.getParameterTypes();
					Object resultObj = null;
					if (paramTypes.length != 0) {
						final Object[] args = new Object[paramTypes.length];
						for (int i = 0; i < paramTypes.length; i++) {
							Class<?> paramType = paramTypes[i];
							if (Context.class == paramType) {
								args[i] = actionContext;
							}else{
								args[i] = null;
							}
						}
						resultObj = method.invoke(getInstance(actionClass),
								args);
					} else {
						resultObj = method.invoke(getInstance(actionClass));
					}
					if (resultObj instanceof Result) {
						Result actionResult = (Result) resultObj;
						// For a forward, each entry of the result's values map becomes a request
						// attribute before control passes to the view, and return ends the
						// dispatch.
						if (!actionResult.isRedirect()) {
							Object value;
							for (String key : actionResult.getValues().keySet()) {
								value = actionResult.getValues().get(key);
								request.setAttribute(key, value);
							}
							request.getRequestDispatcher(actionResult.getView())
									.forward(request, response);
							return;
						} else {
							String view = actionResult.getView();
							if (actionResult.getValues().size() > 0) {
								StringBuilder newView = new StringBuilder(view);
								Object value;
								int qIndex = actionResult.getView().indexOf('?');
								// View "/list" with page=2 and size=10 becomes
								// "/list?page=2&size=10", in the map's iteration order, each value
								// URL-encoded in UTF-8;
								// "/list?sort=name" becomes "/list?sort=name&page=2&size=10".
								if(qIndex == -1){
									newView.append('?');
								}else{
									newView.append('&');
								}
								for (String key : actionResult.getValues().keySet()) {
									value = actionResult.getValues().get(key);
									newView.append(key).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8")).append('&');
								}
								// Removes the '&' that the loop leaves after the last pair.
								if('&' == newView.charAt(newView.length()-1)){
									newView.deleteCharAt(newView.length()-1);
								}
								view = newView.toString();
							}
							response.sendRedirect(view);
						}
					} else if (resultObj instanceof String) {
						// A String result is used directly as the path to forward to.
						request.getRequestDispatcher((String) resultObj)
								.forward(request, response);
					} else {
						if(LOG.isDebugEnabled()){
							LOG.debug(new StringBuilder("method:dispatcher")
							.append(",desc:").append("unknow result type")
							.toString());
						}
						throw new ServletException("unknow result type");
					}
				} catch (Exception e) {
					// Every failure in invocation or rendering, including an unknown result type,
					// is logged with its cause and rethrown as a ServletException carrying only
					// the message.
					LOG.error(new StringBuilder("method:dispatcher")
					.append(",desc:").append("execute error")
					.append(",api:").append(api)
					.toString(), e);
					throw new ServletException(e.getMessage());
				}
			}
		} finally {
			// Runs on every path, including exceptions, so the thread slot is always cleared.
			Context.removeActionContext();
		}
	}

	/**
	 * doGet
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// GET and POST share the same routing, so an action cannot tell them apart through this
		// path.
		this.dispatcher(request, response);
	}

	/**
	 * doPost
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		this.dispatcher(request, response);
	}
	
	/**
	 * 加载z.action配置文件,缓存api与命名空间下的action
	 */
	private void init0(){
		// A missing file aborts init; if either key is missing or blank, both tables stay empty
		// and every request fails with "cannot find classMethoStruct".
		Properties props = PropertiesLoader.loadProperties(zActionFile);
		if(props==null){
			throw new ExceptionInInitializerError("cannot find zActionFile");
		}
		final String zPackage = ZUtils.trimStringNull(props.getProperty(Z_PACKAGE_KEY));
		final String zAction = ZUtils.trimStringNull(props.getProperty(Z_ACTION_KEY));
		if(zPackage == null || zAction == null){
			return;
		}
		final String[] actionClasses = zAction.split(",");
		for(final String actionClass:actionClasses){
			// For example, z.package "com.x.action" and z.action "User,Order" give
			// "com.x.action.User" and "com.x.action.Order".
			final String className = new StringBuilder(zPackage).append(".").append(actionClass).toString();
			try {
				final Class<?> clazz = Class.forName(className);
				final Namespace namespace = clazz.getAnnotation(Namespace.class);
				Map<String,ClassMethodStruct> namespaceActionMap = null;
				// Classes without Namespace register only their Api methods, since
				// namespaceActionMap stays null and Action annotations are then ignored; a
				// namespace value used twice aborts init.
				if(namespace!=null){
					final String namespaceValue = namespace.value().trim();
					if(namespaceCache.containsKey(namespaceValue)){
						throw new IllegalArgumentException(new StringBuilder("namespace - ").append(namespaceValue).append(" already exist ").toString());
					}
					namespaceActionMap = Maps.newHashMap();
					namespaceCache.put(namespaceValue, namespaceActionMap);
				}
				// getDeclaredMethods includes non-public methods and excludes inherited ones; a
				// method carrying both Api and Action is registered in both tables.
				Method[] methods = clazz.getDeclaredMethods();
				Api api ;
				for(Method method:methods){
					api = method.getAnnotation(Api.class);
					if(api != null){
						final String apiValue = ZUtils.trimStringNull(api.value());
						if(apiValue==null){
							throw new IllegalArgumentException(new StringBuilder("apiValue for api[")
							.append(api)
							.append("] is null ").toString());
						}
						// Api values must be unique across all configured classes, not just within
						// one class.
						if(apiCache.containsKey(apiValue)){
							throw new IllegalArgumentException(new StringBuilder("api - ").append(apiValue).append(" already exist ").toString());
						}
						apiCache.put(apiValue, new ClassMethodStruct(clazz,method));
						if(LOG.isDebugEnabled()){
							LOG.debug(new StringBuilder("method:init0")
							.append(",desc:").append("cache success")
							.append(",class:").append(clazz.getName())
							.append(",method:").append(method.getName())
							.append(",api:").append(apiValue).toString());
						}
					}
					if(namespaceActionMap!=null){
						final Action action = method.getAnnotation(Action.class);
						if(action != null){
							final String actionValue = ZUtils.trimStringNull(action.value());
							if(actionValue==null){
								throw new IllegalArgumentException(new StringBuilder("actionValue for action[")
								.append(action)
								.append("] is null ").toString());
							}
							// Action values only need to be unique within their own namespace.
							if(namespaceActionMap.containsKey(actionValue)){
								throw new IllegalArgumentException(new StringBuilder("action - ").append(actionValue).append(" already exist ").toString());
							}
							namespaceActionMap.put(actionValue, new ClassMethodStruct(clazz,method));
							if(LOG.isDebugEnabled()){
								LOG.debug(new StringBuilder("method:init0")
								.append(",desc:").append("cache success")
								.append(",class:").append(clazz.getName())
								.append(",method:").append(method.getName())
								.append(",namespace:").append(namespace.value())
								.append(",action:").append(actionValue).toString());
							}
						}
					}
				}
			} catch (ClassNotFoundException e) {
				// A class name that cannot be loaded is skipped, and this is logged only at debug
				// level.
				if(LOG.isDebugEnabled()){
					LOG.debug(new StringBuilder("method:init0,desc: class not found - ").append(className)
					.toString());
				}
			}
		}
	}
}
