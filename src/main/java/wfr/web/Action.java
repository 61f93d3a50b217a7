package wfr.web;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRAccessDenied;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRUserNotLogged;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.InnerPrintWriter;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Functions;
import wfr.util.Resources;
import wfr.util.Settings;

/**
 * Classe base para a construção das classe do <i>Controler</i>.
 * 
 */
public abstract class Action implements Serializable {

	/**
	 * POST request method
	 */
	public final static int POST_METHOD = 1;

	private static final long serialVersionUID = -5230064406637868652L;

	/**
	 * GET request method
	 */
	public final static int GET_METHOD = 2;

	/**
	 * Aciona a requisição após verificar a autenticação e autorização do
	 * usuário, sem utiliza-lo, porém conecta a sessão (system e data) caso já
	 * não tenha sido conectada.
	 * 
	 */
	protected boolean allowsExternalAccess;

	/**
	 * Indica se é realizada a verificação se o usuário tem acesso ao
	 * formulário requisitado, utilizando uma instancia de
	 * <code>HTMLInterface</code>.
	 * 
	 */
	protected boolean checkFormAuthorization;

	/**
	 * Indica se é realizada a verificação se o usuário tem acesso a regra
	 * requisitada, utilizando uma instancia de <code>HTMLInterface</code>.
	 * 
	 */
	protected boolean checkRuleAuthorization;

	/**
	 * Indica se é realizada a verificação se o usuário tem acesso ao
	 * relatório requisitado, utilizando uma instancia de
	 * <code>HTMLInterface</code>.
	 * 
	 */
	protected boolean checkReportAuthorization;

	/**
	 * Será defino se a resposta (<i>response</i>) http será cacheada (Padrão
	 * <code>true</code>).
	 * 
	 */
	protected boolean isCacheable = true;

	/**
	 * Indica se o acesso ao sistema exige autenticação previa.
	 * 
	 */
	protected boolean requiresAuthentication = false;

	/**
	 * Dados do sistema.
	 * 
	 */
	protected WFRData data;

	/**
	 * Método que se deseja realizar a operação, podendo ser POST_METHOD ou
	 * GET_METHOD, por padrão é utilidado GET_METHOD.
	 * 
	 */
	protected int methodType = GET_METHOD;

	/**
	 * Define que será aberto um novo <i>PrintWriter</i> interno.
	 * 
	 */
	protected boolean isInnerPrintWriter = false;

	/**
	 * Recurso de acesso ao sistema e banco de dados.
	 * 
	 */
	protected HTMLInterface htmlInterface;

	/**
	 * Nome do formulário que deseja-se realizar o acesso.
	 * 
	 */
	protected String form;

	/**
	 * Define se será realizado um novo OutputStream (Padrão PRINT_WRITER).
	 * 
	 */
	protected int outputType = PRINT_WRITER;

	/**
	 * Indica se o usuário precisa ser o gerente do sistema para efetuar o
	 * acesso.
	 * 
	 */
	protected boolean requiresManagerUser = false;

	/**
	 * Conexão de dados informada na requisição.
	 * 
	 */
	protected String dataConnection;

	/**
	 * Variável da <i>Action</i> para mostrar o tempo gasto para a operação ser
	 * finalizada.
	 * 
	 */
	protected boolean showLoadTime = true;

	/**
	 * Conexão com o sistema.
	 * 
	 */
	protected WFRSystem system;

	/**
	 * Define se vai ser utilizado PrintWriter (Padrão PRINT_WRITE)
	 * 
	 */
	public final static int PRINT_WRITER = 0;

	/**
	 * Exibe a resposta de saída de uma requisição, lançando o avizo ao usuario.
	 * 
	 */
	protected PrintWriter out;

	protected HttpServletRequest request;

	/**
	 * Tipo de saída de dados.
	 * 
	 */
	public final static int OUTPUT_STREAM = 1;

	protected ServletContext servletContext;

	protected HttpSession session;

	public void setForm(String form) {
		this.form = form;
	}

	protected HttpServletResponse response;

	protected void sendRedirect(String location) throws IOException {
		response.sendRedirect(location);
	}

	protected Resources resources;

	public HttpSession getSession() {
		return session;
	}

	protected OutputStream outputStream;

	public void setData(WFRData data) {
		this.data = data;
	}

	protected void forward(String address) throws ServletException, IOException {
		this.request.getRequestDispatcher(address).forward(this.request,
				this.response);
	}

	protected boolean isGetMethod() {
		boolean httpGet = false;
		if (getParameter(a.a("")) != null)
			httpGet = Boolean.parseBoolean(getParameter(a.a("")));

		return this.methodType == GET_METHOD || httpGet;
	}

	/**
	 * Método que será executado, deve ser sobrecarregado caso seja necessário
	 * realizar alguma operação antes da execução do <code>execute</code>, como
	 * definir o formulário do sistema (se necessário).
	 * 
	 */
	protected void beforeExecute() throws Exception {

	}

	/**
	 * Método lido para realizar conexão quando não há autenticação.
	 * 
	 */
	protected void allowsAnonymousAccess() throws Exception {
		if (session.getMaxInactiveInterval() != htmlInterface.getSessionTime()) {
			session.setMaxInactiveInterval(htmlInterface.getSessionTime());
		}
		htmlInterface.connect(this.dataConnection);
		request.setAttribute(a.a(""), true);
	}

	protected void reloadParentOpener(PrintWriter out, boolean openerExists) {
		out.println("");
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		if (openerExists) {
			out.println(a.a(""));
		}
		out.println(a.a(""));
		out.println("");
	}

	/**
	 * Verifica se a <code>response</code> do sistema será cacheada ou não.
	 * 
	 */
	protected void defineCache() {
		if (!isCacheable) {
			response.setHeader(a.a(""), a.a(""));
			response.setHeader(a.a(""), a.a(""));
			response.setDateHeader(a.a(""), 0);
		}
	}

	/**
	 * Retorna o tipo de método envado com melhor precedencia.
	 * 
	 */
	public int getMethodType() {
		return methodType;
	}

	/**
	 * Verifica se um usuário está autenticado no sistema e realiza a conexão.
	 * 
	 * @throws Exception
	 */
	protected void checkAuthorization() throws Exception {

		try {
			// acessando um formulário de um sistema antes de carregar o sistema ao
			// qual ele pertence
			if ("".equals(getParameter(a.a(""))) && !htmlInterface.isAuthenticated()) {
				htmlInterface.logonSys(out, getParameter(a.a("")),
						getParameter(a.a("")), dataConnection, request,
						response, true, false);
				htmlInterface.executeRule(htmlInterface.getSystem(),
						a.a(""), new WFRFormData(), out,
						request, response, true);
			}
		} catch (WFRUserNotLogged e) {
			throw new WFRException(
					ExceptionMessage.ERROR_CANNOT_ACCESS_EXTERNAL_FORM_NOT_LOADED);
		}
		if (htmlInterface.getData() == null
				&& system.getProperty(ComponentProperty.REQUER_AUTENTICACAO)
						.equalsIgnoreCase(a.a(""))) {
			htmlInterface.logonSys(out, a.a(""), a.a(""), null,
					request, response, false, false);
		}
		if (checkFormAuthorization) {
			String formName = form;
			
			int p;
			if ((p = formName.indexOf('_')) != -1) {
				formName = formName.substring(0, p);
			}
			
			htmlInterface.checkFormAuthorization(formName);
		}
		if (checkRuleAuthorization) {
			String rule = getParameter(a.a(""));
			if (rule.length() == 0) {
				rule = getParameter(a.a(""));
			}
			if (rule.length() == 0) {
				rule = getParameter(a.a(""));
			}
			htmlInterface.checkRuleAuthorization(rule, form);
		}
		if (checkReportAuthorization) {
			htmlInterface.checkReportAuthorization(getParameter(a.a("")));
		}
		if (allowsExternalAccess) {
			if (!htmlInterface.isAuthenticated())
				allowsAnonymousAccess();
		}
		data = htmlInterface.getData();
	}

	/**
	 * Define se após a execução das regras será mostrado o tempo de carregamento
	 * na tela do usuário.
	 * 
	 */
	public void setShowLoadTime(boolean showLoadTime) {
		this.showLoadTime = showLoadTime;
	}

	protected void checkManager() throws WFRAccessDenied {
		if (!htmlInterface.isManager()) {
			throw new WFRAccessDenied(
					ExceptionMessage.ERROR_LOG_LIKE_MANAGER);
		}
	}

	public Action(HttpServletRequest request, HttpServletResponse response,
			ServletContext servletContext) throws Exception {
		this(request, response, servletContext, true);
	}

	public boolean isCheckFormAuthorization() {
		return checkFormAuthorization;
	}

	public void setCheckFormAuthorization(boolean checkFormAuthorization) {
		this.checkFormAuthorization = checkFormAuthorization;
	}

	/**
	 * Habilita acesso externo.
	 * 
	 */
	public void setAllowsExternalAccess(boolean allowsExternalAccess) {
		this.allowsExternalAccess = allowsExternalAccess;
	}

	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	protected void reloadParent(PrintWriter out) {
		out.println("");
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println("");
	}

	/**
	 * Define se a <i>Action</i> será cacheada.
	 * 
	 */
	public void setCacheable(boolean isCacheable) {
		this.isCacheable = isCacheable;
	}

	/**
	 * Recurso de acesso ao sistema e banco de dados.
	 * 
	 */
	public HTMLInterface getHtmlInterface() {
		return htmlInterface;
	}

	/**
	 * Define o método que será realizado operação, podendo ser POST_METHOD ou
	 * GET_METHOD.
	 * 
	 */
	public void setMethodType(int methodType) {
		this.methodType = methodType;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public void setInnerPrintWriter(boolean isInnerPrintWriter) {
		this.isInnerPrintWriter = isInnerPrintWriter;
	}

	protected float getFloatParameter(String name) {
		float result = 0f;
		String strResult = getParameter(name);
		if (strResult != null && strResult.trim().length() != 0) {
			result = Float.parseFloat(strResult.trim());
		}
		return result;
	}

	public WFRSystem getSystem() {
		return system;
	}

	public void setHtmlInterface(HTMLInterface htmlInterface) {
		this.htmlInterface = htmlInterface;
	}

	public void setSystem(WFRSystem system) {
		this.system = system;
	}

	protected void defineOutput() throws Exception {
		switch (this.outputType) {
		case OUTPUT_STREAM:
			outputStream = response.getOutputStream();
			break;
		case PRINT_WRITER:
			if (isInnerPrintWriter) {
				out = new InnerPrintWriter(response.getWriter());
			} else
				out = response.getWriter();
			break;
		default:
			break;
		}
	}

	/**
	 * Executa a <i>Action</i>: <code>beforeExecute</code>, definição de saída,
	 * cache, autenticação e autorização, <code>execute</code> e, por fim,
	 * <code>afterExecute</code>.
	 * 
	 */
	public void doAction() throws Exception {
		beforeExecute();
		_beforeExecute();
		long loadTime = 0;

		if (showLoadTime) {
			loadTime = System.currentTimeMillis();
		}

		execute();

		afterExecute();
	}

	protected void searchURLMethodType() {
		String uMetodo = getParameter(a.a(""));
		if (Functions.isNumeric(uMetodo)) {
			int nMetodo = Integer.parseInt(uMetodo.trim());
			if (nMetodo == GET_METHOD || nMetodo == POST_METHOD) {
				methodType = nMetodo;
			}
		}
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	private void _beforeExecute() throws Exception {
		defineOutput();
		defineCache();
		checkAuthentication();
		checkAuthorization();
		checkManagerUser();
	}

	protected void checkAuthentication() throws Exception {
		if (requiresAuthentication)
			htmlInterface.checkAccess(true);
	}

	protected String getTrimParameter(String key) {
		return getParameter(key).trim();
	}

	/**
	 * Operação da <i>Action</i>, implementada pelas subclasses.
	 * 
	 */
	protected abstract void execute() throws Exception;

	/**
	 * Estado da chamada por <code>POST_METHOD</code>.
	 * 
	 */
	protected boolean isPostMethod() {
		return methodType == POST_METHOD;
	}

	public boolean isCheckRuleAuthorization() {
		return checkRuleAuthorization;
	}

	public boolean isRequiresAuthentication() {
		return requiresAuthentication;
	}

	/**
	 * Método executado após <i>execute</i>, deve ser sobrecarregado caso seja
	 * necessário realizar alguma operação após a execução da <i>Action</i>.
	 * 
	 */
	protected void afterExecute() throws Exception {
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	public void setSession(HttpSession session) {
		this.session = session;
	}

	public boolean isShowLoadTime() {
		return showLoadTime;
	}

	public ServletContext getServletContext() {
		return servletContext;
	}

	protected void checkManagerUser() throws WFRAccessDenied {
		if (requiresManagerUser) {
			checkManager();
		}
	}

	public void setCheckRuleAuthorization(boolean checkRuleAuthorization) {
		this.checkRuleAuthorization = checkRuleAuthorization;
	}

	public void setRequiresManagerUser(boolean requiresManagerUser) {
		this.requiresManagerUser = requiresManagerUser;
	}

	protected boolean getBooleanParameter(String key) {
		return Functions.stringToBoolean(getParameter(key));
	}

	public void setCheckReportAuthorization(boolean checkReportAuthorization) {
		this.checkReportAuthorization = checkReportAuthorization;
	}

	public Action(HttpServletRequest request, HttpServletResponse response,
			ServletContext servletContext, boolean connect) throws Exception {
		this.request = request;
		this.response = response;
		this.session = request.getSession();
		this.servletContext = servletContext;
		this.form = getParameter(a.a(""));
		this.dataConnection = getParameter(a.a(""));
		String hashCode = getParameter(a.a(""));
		this.htmlInterface = (HTMLInterface) request.getSession().getAttribute(
				a.a("") + hashCode);
		if (this.htmlInterface == null || htmlInterface.getSystem() == null) {
			if (connect) {
				this.htmlInterface = HTMLInterface.getInstance(request);
				this.htmlInterface.setRemoteAddress(request.getRemoteAddr());
				this.htmlInterface.setRemoteHost(request.getRemoteHost());
			} else {
				throw new WFRException(ExceptionMessage.ERROR_SYSTEM_NOT_LOADED);
			}
		}
		if (!this.htmlInterface.getSystem().isClosed()) {
			request.setAttribute(a.a(""), this.htmlInterface);
			this.system = this.htmlInterface.getSystem();
			this.data = this.htmlInterface.getData();
			this.resources = this.htmlInterface.getResources();
		} else {
			request.getSession().removeAttribute(
					a.a("") + hashCode);
			throw new WFRException(
					ExceptionMessage.INFO_SYSTEM_RELOADED_TRY_AGAIN);
		}
		if (request.getMethod().equals(a.a(""))) {
			methodType = POST_METHOD;
		}
	}

	public boolean isInnerPrintWriter() {
		return isInnerPrintWriter;
	}

	public int getOutputType() {
		return outputType;
	}

	protected void reloadParentOpener(PrintWriter out) {
		reloadParentOpener(out, true);
	}

	public OutputStream getOutputStream() {
		return this.outputStream;
	}

	public boolean isAllowsExternalAccess() {
		return this.allowsExternalAccess;
	}

	public boolean isRequiresManagerUser() {
		return this.requiresManagerUser;
	}

	public void setOutputType(int outputType) {
		this.outputType = outputType;
	}

	public String getForm() {
		return this.form;
	}

	public void setRequiresAuthentication(boolean requiresAuthentication) {
		this.requiresAuthentication = requiresAuthentication;
	}

	protected double getDoubleParameter(String key) {
		double result = 0d;
		String strResult = getParameter(key);
		if (strResult != null && strResult.trim().length() != 0) {
			result = Double.parseDouble(strResult.trim());
		}
		return result;
	}

	protected String getParameter(String key) {
		String result = request.getParameter(key);
		boolean doNotConvert = Functions.stringToBoolean(request
				.getParameter(a.a("")));
		if (!Settings.CHARSET.equalsIgnoreCase("")) {
			result = Functions.fromISOtoBASE(result);
		} else if (!doNotConvert) {
			result = Functions.fromISOtoBASE(result);
		}
		if (result != null)
			return result;
		else
			return "";
	}

	public boolean isCacheable() {
		return this.isCacheable;
	}

	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	public PrintWriter getOut() {
		return out;
	}

	public void setOut(PrintWriter out) {
		this.out = out;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public WFRData getData() {
		return data;
	}

	protected int getIntegerParameter(String key) {
		int result = 0;
		String strResult = getParameter(key);
		if (strResult != null && strResult.trim().length() != 0) {
			result = Integer.parseInt(strResult.trim());
		}
		return result;
	}

	public boolean isCheckReportAuthorization() {
		return checkReportAuthorization;
	}

}
