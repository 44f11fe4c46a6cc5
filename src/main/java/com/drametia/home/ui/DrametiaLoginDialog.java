/*
 * Decides how the user gets logged in, and shows a borderless login window only when no silent
 * path succeeds. open() tries these in order: an immediate trial login when either server-port
 * property is an integer, the full window for an account change, an offline network-dog login when
 * offline-first is set, and an automatic login with the remembered credentials followed by the
 * real-name and member checks. The window holds a fixed image panel on the left and, on the right,
 * a stack that flips between the login and register composites. Manual and trial logins come back
 * through the anonymous LoginComposite and close the window with OK.
 */
package com.drametia.home.ui;

import com.drametia.atom.comm.ServiceFactory;
import com.drametia.basic.ui.util.EventUtil;
import com.drametia.home.HmLic;
import com.drametia.home.PersonalAuth;
import com.drametia.home.util.LoginUserStatus;
import com.drametia.home.util.LoginUtil;
import com.drametia.mole.resourcemanager.define.ShareIcons;
import com.drametia.support.http.HttpProxyUtil;
import com.drametia.support.tools.NumberUtil;
import com.drametia.support.tools.StringUtil;
import com.drametia.workbench.commui.util.CommonDialog;
import com.drametia.workbench.commui.util.DialogUtil;
import com.drametia.workbench.commui.util.WorkbenchDialogAssistant;
import com.drametia.workbench.extend.constants.WorkbenchGlobalParams;
import com.drametia.workbench.extend.inf.IAfterLogineShow;
import com.drametia.workbench.extend.inf.ILoginAuth;
import com.drametia.workbench.extend.inf.IPrivilegeService;
import com.drametia.workbench.extend.security.protect.LoginAuthManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.registry.ActionSetRegistry;
import org.eclipse.ui.internal.registry.IActionSetDescriptor;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

public class DrametiaLoginDialog extends CommonDialog implements ILoginConstant {
	private static final String TOOL_TIP = "请输入海迈造价会员用户名";
	/**
	 * True when opened to change accounts; open() then always shows the window, and the flag is
	 * passed on to LoginComposite.
	 */
	private boolean isChangeAccount;
	/**
	 * Set by the constructor; when false, loginOnLine skips the automatic login even if the stored
	 * preference allows it.
	 */
	private boolean autoLogin = true;
	/**
	 * Shared by the detail area and both label listeners; changing topControl has no visible
	 * effect until detailComposite.layout() runs.
	 */
	private StackLayout stackLayout = new StackLayout();
	private CLabel settleButton;
	private CLabel closeButton;
	private Composite detailComposite;
	private LoginComposite loginComposite;
	private RegisterComposite registerComposite;
	private Label registerLabel;
	private Label loginLabel;

	/**
	 * <p>
	 * 唯一构造函数
	 * </p>
	 * 
	 * @param parentShell
	 *            父Shell
	 * @param isChangeAccount
	 *            是否是更换账户 true 更换账户 false 登录
	 */
	public DrametiaLoginDialog(Shell parentShell, boolean isChangeAccount,boolean autoLogin) {
		super(parentShell);
		// Replaces the inherited style instead of adding to it, so no title or close trim flags
		// are set; the close label and the drag handlers stand in for them.
		this.setShellStyle(SWT.APPLICATION_MODAL);
		this.isChangeAccount = isChangeAccount;
		this.autoLogin = autoLogin;
	}

	protected Control createContents(Composite parent) {
		// Builds the whole window by hand on the dialog-area composite: a two-column grid with no
		// spacing, where the left image panel keeps its hint size and the right panel grabs the
		// rest.
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayoutFactory.fillDefaults().spacing(0, 0).equalWidth(false)
				.numColumns(2).applyTo(composite);

		// 创建左侧背景图片区域
		createLeftBackgroupImageArea(composite);

		// 创建右侧内容区域
		Composite cmpRightContainer = createContainer(composite, null,
				white_color);
		GridDataFactory.fillDefaults().grab(true, true)
				.applyTo(cmpRightContainer);
		createContentArea(cmpRightContainer);
		return composite;
	}

	private Composite createContainer(Composite parent, Image bgImage,
			Color bgColor) {
		Composite cmpContainer = new Composite(parent, SWT.NONE);
		if (bgImage != null) {
			cmpContainer.setBackgroundImage(bgImage);
		}
		if (bgColor != null) {
			cmpContainer.setBackground(white_color);
		}
		GridLayoutFactory.fillDefaults().applyTo(cmpContainer);
		return cmpContainer;
	}

	private void createLeftBackgroupImageArea(Composite composite) {
		Composite blanckCom = createContainer(composite, loginBgImage, null);
		// Fixed 250 by 400 hint; the panel also serves as a handle for dragging the shell.
		GridDataFactory.fillDefaults().hint(250, 400).applyTo(blanckCom);
		EventUtil.addMoveEvent(composite.getShell(), blanckCom, false);
	}

	private void createContentArea(Composite contentCom) {
		createTopButtonArea(contentCom);
		createCenterLabel(contentCom);
		createDetailArea(contentCom);
	}

	/**
	 * 正在登录中判断
	 */
	private boolean inLogin = false;
	private void createDetailArea(Composite contentCom) {
		detailComposite = new Composite(contentCom, SWT.NONE);
		GridDataFactory.fillDefaults().indent(0, 15).grab(true, true)
				.applyTo(detailComposite);
		// Both composites are children of detailComposite; the stack layout shows only topControl,
		// starting with the login form.
		detailComposite.setLayout(stackLayout);
		loginComposite = new LoginComposite(detailComposite, SWT.NONE,
				isChangeAccount) {
			public void doLogin(String userName, String password) {
				// A request that arrives while another login or trial login is still running
				// returns at once, since both methods share inLogin.
				if (inLogin) {
					return;
				}
				inLogin = true;
				// Marks the auth type as online before delegating; needSetDef is true, so a
				// successful login is remembered through setDefault.
				LoginAuthManager.getLoginAuthMgr().setLoginAuthType(ILoginAuth.Login_Auth_Type.ONLINE);
				DrametiaLoginDialog.this.doLogin(userName, password,true);
				inLogin = false;
			}

			public void doTrialLogin() {
				if (inLogin) {
					return;
				}
				inLogin = true;
				DrametiaLoginDialog.this.doTrialLogin();
				inLogin = false;
			}
		};
		registerComposite = new RegisterComposite(detailComposite, SWT.NONE, this);
		stackLayout.topControl = loginComposite;
		detailComposite.layout();
	}

	/**
	 * Validates the fields, switches the auth type to ORBLINE and logs in through the privilege
	 * service. A blank user name, or one equal to the TOOL_TIP placeholder, counts as missing, so
	 * with both fields empty a single message lists both items joined by the conjunction. A result
	 * of 0 also uninstalls the bundles handled by removeHyCloud; any other result shows the
	 * service's error message.
	 */
	private boolean doOrbLogin(String userName, String password) {
		List<String> names = new ArrayList<String>();
		if (StringUtil.isStringEmptyOrNull(userName)
				|| TOOL_TIP.equals(userName)) {
			names.add("协同用户名");
		}
		if (StringUtil.isStringEmptyOrNull(password)) {
			names.add("密码");
		}
		if (!names.isEmpty()) {
			WorkbenchDialogAssistant.openInfomation(new StringBuilder("请输入")
					.append(StringUtil.join(names, "和")).toString());
			return false;
		}
		LoginAuthManager.getLoginAuthMgr().setLoginAuthType(ILoginAuth.Login_Auth_Type.ORBLINE);
		IPrivilegeService priService = ServiceFactory.createService(IPrivilegeService.class);
		int result=priService.login(userName, password);
		if (result==0) {
			removeHyCloud();
			return true;
		} else {
			String message=priService.getErrorMsg();
			WorkbenchDialogAssistant.openInfomation(message);
			return false;
		}
	}

	private void createCenterLabel(Composite contentCom) {
		Composite centerCom = new Composite(contentCom, SWT.NONE);
		centerCom.setBackground(white_color);
		GridLayoutFactory.fillDefaults().spacing(12, 3).numColumns(3)
				.applyTo(centerCom);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER)
				.indent(0, 30).applyTo(centerCom);
		// 创建登录标签
		loginLabel = new Label(centerCom, SWT.NONE);
		loginLabel.setCursor(handCursor);
		loginLabel.setBackground(white_color);
		// The login label starts highlighted and the register label grey, matching loginComposite
		// as the first topControl.
		loginLabel.setImage(loginImage);
		loginLabel.setToolTipText("登录");
		loginLabel.setFont(bbFont);
		loginLabel.setForeground(blue_color);
		addLoginHyperLinkListener(loginLabel);

		// 创建注册标签
		registerLabel = new Label(centerCom, SWT.NONE);
		registerLabel.setCursor(handCursor);
		registerLabel.setBackground(white_color);
		registerLabel.setImage(register_gray);
		registerLabel.setToolTipText("注册");
		registerLabel.setFont(bbFont);
		registerLabel.setForeground(gray_color);
		addRegisterHyperLinkListener(registerLabel);
	}

	private void addRegisterHyperLinkListener(final Label registerLabel) {
		registerLabel.addMouseListener(new MouseAdapter() {
			// Shows the register form and swaps the two label images so the active tab is
			// highlighted; addLoginHyperLinkListener does the mirror image.
			public void mouseDown(MouseEvent e) {
				stackLayout.topControl = registerComposite;
				detailComposite.layout();
				registerLabel.setImage(registerimage);
				loginLabel.setImage(login_gray);
			}
		});
	}

	private void addLoginHyperLinkListener(final Label loginLabel) {
		loginLabel.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				stackLayout.topControl = loginComposite;
				detailComposite.layout();
				loginLabel.setImage(loginImage);
				registerLabel.setImage(register_gray);
			}
		});
	}

	private void createTopButtonArea(Composite contentCom) {
		Composite topCom = createContainer(contentCom, null, white_color);
		GridLayoutFactory.fillDefaults().extendedMargins(0, 5, 5, 0)
				.numColumns(2).applyTo(topCom);
		GridDataFactory.fillDefaults().grab(true, false)
				.align(SWT.END, SWT.CENTER).applyTo(topCom);

		// 添加设置按钮
		settleButton = new CLabel(topCom, SWT.RIGHT | SWT.NO_FOCUS);
		settleButton.setToolTipText("设置");
		settleButton.setBackground(white_color);
		settleButton.setImage(ShareIcons.getIcons("设置.png"));
		settleButton.setCursor(getShell().getDisplay()
				.getSystemCursor(SWT.CURSOR_HAND));
		settleButton.addListener(SWT.MouseDown, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// Settings open only while one of the two forms is on top.
				if (stackLayout.topControl == loginComposite || stackLayout.topControl == registerComposite) {
					SettleDialog dialog = new SettleDialog(getShell());
					dialog.open();
				}
			}
		});

		// 添加关闭按钮
		closeButton = new CLabel(topCom, SWT.RIGHT | SWT.NO_FOCUS);
		closeButton.setToolTipText("关闭");
		closeButton.setBackground(white_color);
		closeButton.setImage(ShareIcons.getIcons("关闭.png"));
		closeButton.setCursor(getShell().getDisplay().getSystemCursor(
				SWT.CURSOR_HAND));
		closeButton.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event event) {
				// cancelPressed closes the window with the CANCEL return code.
				cancelPressed();
			}
		});
		// Lets the user drag the shell by the right panel too.
		EventUtil.addMoveEvent(contentCom.getShell(), contentCom, false);
	}
	
	public int open(){
		// When either of these two properties parses as an int, open() performs the invalid trial
		// login and returns OK without ever creating the window.
		String parsePort = WorkbenchGlobalParams.getParams().getProperty("PROJECT_PARSE_PORT");
		if(NumberUtil.isInt(parsePort)){
	        LoginUtil.doInvalidTrialLogin(); 
	        return OK;
		}
		String socket = WorkbenchGlobalParams.getParams().getProperty("CONVER_SERVER_SOCKET");
		if (NumberUtil.isInt(socket)) {
			LoginUtil.doInvalidTrialLogin(); 
			return OK;
		}
		// An account change always shows the window, skipping every silent login.
		if(this.isChangeAccount){
			return super.open();
		}
		
		// With offline-first set, a successful network-dog login uninstalls the bundles in
		// removeHyCloud and the login action set, then returns OK with no window.
		if(LoginAuthManager.isLoginOfflineFirst() && loginOffLine()){
			removeHyCloud();
			removeLoginAction();
			return OK;
		}
		// A silent online login still needs checkBidControl; if the real-name or member check
		// fails, the window opens so the user can log in again. A failed silent login also opens
		// it.
		if (loginOnLine()) {
			if(!checkBidControl()){
				return super.open();
			}
			if(LoginUtil.getAutoLogin()){
				return OK;
			}
			return OK;
		}else{
			return super.open();
		}
	}
	
	/**
	 * 检查实名及其他会员管控
	 * @return true 如果已实名且通过其他会员管控检查
	 */
	private boolean checkBidControl(){
		// Both service checks must pass; the first false returns false.
		IAfterLogineShow showService=ServiceFactory.createService(IAfterLogineShow.class);
		if(!showService.hasRealName()){
			return false;
		}
		if(!showService.hasOtherMemberControl()){
			return false;
		}
		return true;
	}
	
	/**
	 * 删除登录相关Action
	 */
	private void removeLoginAction(){		 
        // Walks the workbench action set registry and removes the declaring extension of every
        // action set whose id matches the login action set id.
        ActionSetRegistry reg = WorkbenchPlugin.getDefault().getActionSetRegistry();
        IActionSetDescriptor[] actionSets = reg.getActionSets();
        for (int i = 0; i < actionSets.length; i++) {
            if (actionSets[i].getId().equals("com.drametia.home.loginActionSet")) {
                IExtension ext = actionSets[i].getConfigurationElement().getDeclaringExtension();
                reg.removeExtension(ext, new Object[]{actionSets[i]});
            }
        }
	}

	private boolean loginOnLine(){
		// Short-circuit order matters: autoLogin(), which contacts the server, runs only when the
		// constructor flag and the stored auto-login preference are both true.
		if(autoLogin && LoginUtil.getAutoLogin() && autoLogin()){
			return true;
		}
		return false;
	}

    private void switchProxy(){
        // Does nothing unless the stored settings turn the HTTP proxy on.
        if(!LoginUtil.getUseHttpAgent()){
            return;
        }
        String url = LoginUtil.getAgentAddr();
        String user =LoginUtil.getAgentUserName();
        String password = LoginUtil.getAgentPassword();
        String port = LoginUtil.getAgentPort();
        // The port defaults to 80 when none is stored; "8080" gives 8080, while a non-numeric
        // value returns early and no proxy is applied.
        int portID = 80;
        if(port != null){
            try {
                portID = Integer.parseInt(port);
            } catch (NumberFormatException e) {
                return;
            }
        }
        PersonalAuth.enableHttpProxy(url, user, password, portID);
        HttpProxyUtil.applyAgent();
    } 

	private boolean loginOffLine(){
		// Other member types never log in offline; otherwise the network-dog path is the only one,
		// and it runs only when that function is enabled.
		if(this.isOtherMemberType()){
			return false;
		}
		boolean result=false;
		if(this.isNetDogFuncEnabled()){
			result=loginByNetDog();
		}
		return result;
	}
	
	private void removeHyCloud() {
		// Each of the two bundles is uninstalled only if it is installed; a BundleException is
		// printed and ends the method.
		Bundle bundle = Platform.getBundle("com.drametia.hycloud");
		Bundle bundleExt = Platform.getBundle("com.drametia.hycloud.extend");
		try {
			if (null != bundle) {
				bundle.uninstall();
			}
			if (null != bundleExt) {
				bundleExt.uninstall();
			}
		} catch (BundleException e) {
			e.printStackTrace();
		}

	}
	
	private boolean loginByNetDog() {
		// With HmLic enabled the login goes straight through; otherwise the user first goes
		// through HmLic.showConfig, and the login runs only if that returns true.
		if (HmLic.isEnable()) {
			return enableLoginByNetDog();
		}
		return disableLoginByNetDog();
	}

	private boolean disableLoginByNetDog() {
		// When called from open() before the window exists, getShell() is null, so 0 is passed as
		// the native parent handle.
		long handle = 0;
		Shell shell = getShell();
		if (shell != null) {
			handle = shell.handle;
		}
		if (HmLic.showConfig(handle)) {
			return enableLoginByNetDog();
		}
		return false;
	}

	private boolean enableLoginByNetDog() {
		// Result 0 still needs LoginUtil.loginNetDog(0) to return a non-negative value. Result 1
		// frees the network-dog user and succeeds. Any other value fails, and HmLic's last error
		// is shown only when it is non-empty.
		switch (HmLic.login()) {
		case 0:
			if (LoginUtil.loginNetDog(0) >= 0) {
				return true;
			}
			return false;

		case 1:
			LoginUserStatus.freeNetDogUser();
			return true;

		default:
			String lastError = HmLic.getLastError();
			if (StringUtil.isStringEmptyOrNull(lastError)) {
				return false;
			}
			this.openInformation(new StringBuilder("连接网络狗失败，原因：\n")
					.append(lastError).toString());
		}
		return false;
	}
	
	private boolean isNetDogFuncEnabled(){
		return HmLic.isNetDogFuncEnabled();
	}
	
	
	
	private boolean autoLogin(){
		// Both the remembered name and password must be non-empty; the proxy is applied before the
		// login request, and only status 0 counts as success.
		String userName = LoginUtil.getRememberedUserName();
		if(StringUtil.isStringEmptyOrNull(userName)){
			return false;
		}
		String password = LoginUtil.getRememberedPassword();
		if(StringUtil.isStringEmptyOrNull(password)){
			return false;
		}
        switchProxy();
		int status = invokeAutoLogin(userName,password);
		if(status == 0){
			return true;
		}
		return false;
	}
	
	private int invokeAutoLogin(String userName,String password){
		// When login returns 0 and a real name is known, the confirmation dialog's return code
		// replaces the status. OK is 0 and keeps the success; Cancel is 1, so autoLogin fails and
		// open() shows the login window for another account.
		int status = ServiceFactory.createService(IPrivilegeService.class).login(userName,password);
		if(status == 0){
			String realName = getRealName();
			if(!StringUtil.isStringEmptyOrNull(realName)){
				String message=String.format("尊敬的【%s】用户：", userName);
				AutoConfirmDialog dialog=new AutoConfirmDialog(this.getShell(),message, realName);
				status=dialog.open();
				return status;
			}
		}
		return status;
	}
	
	private String getRealName(){
		// A real name is looked up only for the online login method; any other method yields an
		// empty string, which skips the confirmation.
		String loginMethod=LoginUserStatus.getLoginMethod();
		if ("online".equals(loginMethod)) {
			return PersonalAuth.getAuthName();
		}
		return "";
	}
	
	
	private int invokeLogin(String userName,String password){
		return ServiceFactory.createService(IPrivilegeService.class).login(userName,password);
	}

	public void doLogin(String userName, String password,boolean needSetDef) {
		// After a successful login, a failed checkBidControl leaves the window open; otherwise
		// okPressed closes it with OK.
		if (loginOnline(userName, password,needSetDef)) {
			if(!checkBidControl()){
				return;
			}
			okPressed();
		}
	}

	public void doTrialLogin() {
		// Refused, each time with a message, for other member types and whenever LoginUtil reports
		// the machine online; otherwise the trial login runs and the window closes with OK.
		if (this.isOtherMemberType()) {
			IAfterLogineShow aLogineShow = ServiceFactory
					.createService(IAfterLogineShow.class);
			WorkbenchDialogAssistant.openInfomation(new StringBuilder().append(
					aLogineShow.getAppTitle()).append("不可离线试用登录。").toString());
			return;
		}

		if (LoginUtil.isOnline()) {
			WorkbenchDialogAssistant
					.openInfomation("离线试用功能仅限无法联网情况下使用，当前电脑已联网请使用会员帐号登录。");
			return;
		}
		LoginUtil.doTrialLogin();
		okPressed();
	}
	private boolean isOtherMemberType(){
		IAfterLogineShow showService=ServiceFactory.createService(IAfterLogineShow.class);
		return showService.isOtherMemberType();
	}

	private boolean loginOnline(String userName, String password,boolean needSetDef) {
		// Same field validation as doOrbLogin, but it names the member user name. Status 0 logs in
		// and, when needSetDef is set, stores the credentials. Status -5 asks whether to go to the
		// scan-code login; a successful PersonalAuth.showKickUser then sets the login status to 0
		// and counts as success, while declining or failing returns false with no further message.
		// Any other status shows PersonalAuth's error message.
		List<String> names = new ArrayList<String>();
		if (StringUtil.isStringEmptyOrNull(userName)
				|| TOOL_TIP.equals(userName)) {
			names.add("海迈造价会员用户名");
		}
		if (StringUtil.isStringEmptyOrNull(password)) {
			names.add("密码");
		}
		if (!names.isEmpty()) {
			WorkbenchDialogAssistant.openInfomation(new StringBuilder("请输入")
					.append(StringUtil.join(names, "和")).toString());
			return false;
		}
		this.switchProxy();
		int status=this.invokeLogin(userName, password);
		if(status == 0){
			if(needSetDef){
				setDefault(userName, password);
			}
			return true;
		}else if(status == -5){//单用户管控
			if(openQuestion("登录失败，一个帐号同时只能在一台机器上登录。\n可通过微信公众号“海迈造价V服务”进行扫码登录，是否前往？")){
				boolean kickResult=PersonalAuth.showKickUser(this.getShell().handle);
				if(kickResult){
					LoginUtil.decideLoginStatus(0);
					return true;
				}
			}
		}else{
	        String message=PersonalAuth.getErrorMsg();
	        WorkbenchDialogAssistant.openInfomation(message);
		}
		return false;
	}

	private void setDefault(String userName, String password) {
		// Always remembers the name and password and records the online login type; the auto-login
		// checkbox only decides whether the auto-login flag is stored as true or false.
		LoginUtil.setRememberedUserName(userName);
		LoginUtil.setAutoLoginType("ONLIN_LOGIN_TYPE");
		Button btnAutoLogin = loginComposite.getAutoLoginBtn();
		if (btnAutoLogin.getSelection()) {
			LoginUtil.setAutoLogin(true);
			LoginUtil.setRememberPassword(true);
			LoginUtil.setRememberedUserName(userName);
			LoginUtil.setRememberedPassword(password);
		} else {
			LoginUtil.setRememberPassword(true);
			LoginUtil.setAutoLogin(false);
			LoginUtil.setRememberedUserName(userName);
			LoginUtil.setRememberedPassword(password);
		}
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("海迈造价会员登录");
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		return null;
	}

	protected Point getInitialSize() {
		// Fixed 660 by 438 size; the inherited overrideSize flag is cleared first.
		this.overrideSize = false;
		return new Point(660, 438);
	}

	protected Point getInitialLocation(Point initialSize) {
		// Centers the window on the desktop.
		return DialogUtil.getDesktopCenterInitialLocation(initialSize);
	}
}
