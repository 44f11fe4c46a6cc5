/*
 * Shows a settings dialog that edits login, connection and HTTP proxy options kept by LoginUtil
 * and LoginAuthManager. createDialogArea builds three groups through createMain, then setValue
 * loads stored values into them, so the widgets must exist before setValue runs. okPressed checks
 * and saves step by step and closes the dialog only when every check passes. A failed check shows
 * a message and keeps the dialog open, but settings saved before that check stay saved: a bad
 * timeout is found only after the proxy and offline-first options are stored. The proxy checkbox
 * enables or disables the proxy inputs through setTextEnabled.
 */
package com.drametia.home.ui;

import com.drametia.atom.comm.ServiceFactory;
import com.drametia.basic.ui.util.EventUtil;
import com.drametia.home.HmLic;
import com.drametia.home.PersonalAuth;
import com.drametia.home.util.LoginUtil;
import com.drametia.mole.resourcemanager.ResourceManager;
import com.drametia.support.http.HttpProxyUtil;
import com.drametia.support.tools.StringUtil;
import com.drametia.workbench.commui.util.CommonDialog;
import com.drametia.workbench.commui.util.DialogUtil;
import com.drametia.workbench.commui.util.WorkbenchDialogAssistant;
import com.drametia.workbench.extend.inf.IUIService;
import com.drametia.workbench.extend.security.protect.LoginAuthManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * 系统选项对话框
 * 
 */
public class SettleDialog extends CommonDialog {
	private Button typeButton, useBakSvrButton;// 使用HTTP代理服务器,使用备用服务器
	private Text addrText;// 地址
	private Label addrMust;// 地址*号
	private Text portText;// 端口
	private Label portMust;// 端口*号
	private Text nameText;// 用户名
	private Text pwdText;// 密码
	private Button loginOffline;// 离线登录优先选项
	private Label loginTimeOut, loginTimeMS;// 登录超时设置
	/**
	 * Holds the timeout in seconds, limited to 0..120 in createConnectSettingPart; okPressed reads
	 * its text, not its numeric selection.
	 */
	private Spinner loginTime;// 登录时间

	public SettleDialog(Shell parentShell) {
		super(parentShell);
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// setValue dereferences the fields assigned here, so it must come after this call.
		createMain(composite);
		// 设置一些属性值
		setValue();
		return composite;
	}

	/**
	 * 设置界面默认值
	 * 
	 */
	private void setValue() {
		// 是否使用代理
		boolean useHttpAgent = LoginUtil.getUseHttpAgent();
		// Replaces the checked default set in createProxySettingPart with the stored flag.
		typeButton.setSelection(useHttpAgent);
		// 地址
		String addr = LoginUtil.getAgentAddr();
		// An empty or null stored value leaves the widget default in place, so the port field
		// keeps "80" when no port is stored.
		if (!StringUtil.isStringEmptyOrNull(addr)) {
			addrText.setText(addr);
		}
		// 端口
		String port = LoginUtil.getAgentPort();
		if (!StringUtil.isStringEmptyOrNull(port)) {
			portText.setText(port);
		}
		// 用户名
		String name = LoginUtil.getAgentUserName();
		if (!StringUtil.isStringEmptyOrNull(name)) {
			nameText.setText(name);
		}
		// 密码
		String pwd = LoginUtil.getAgentPassword();
		if (!StringUtil.isStringEmptyOrNull(pwd)) {
			pwdText.setText(pwd);
		}
		// Only disables; when the proxy is on, the fields stay enabled as created.
		if (!useHttpAgent) {
			setTextEnabled(false);
		}
		loginOffline.setSelection(LoginAuthManager.isLoginOfflineFirst());
	}

	@Override
	protected void okPressed() {
		boolean useHttp = typeButton.getSelection();
		String url = addrText.getText().trim();
		String port = portText.getText().trim();
		// Used only in the proxy branch, where it is always replaced by the parsed port before
		// use.
		int portID = 80;// 默认80
		String user = nameText.getText().trim();
		String password = pwdText.getText().trim();
		// Read as text so the loop below can check it character by character.
		String loginTimeOut = loginTime.getText().trim();
		if (useHttp) {
			if (StringUtil.isStringEmptyOrNull(url)) {
				WorkbenchDialogAssistant.openInfomation("请输入代理服务器地址!");
				LoginUtil.setUseHttpAgent(false);
				return;
			}
			if (StringUtil.isStringEmptyOrNull(port)) {
				WorkbenchDialogAssistant.openInfomation("请输入代理服务器端口!");
				return;
			}
			// A value beyond int range, for example 99999999999, makes parseInt throw and gets the
			// same message as zero.
			try {
				portID = Integer.parseInt(port);
			} catch (Exception e) {
				WorkbenchDialogAssistant.openInfomation("端口必须为大于0的数值!");
				return;
			}
			// Catches 0 and any negative number that parseInt accepts, such as "-8".
			if (portID <= 0) {
				WorkbenchDialogAssistant.openInfomation("端口必须为大于0的数值!");
				return;
			}
			LoginUtil.setUseHttpAgent(useHttp);
			LoginUtil.setAgentAddr(url);
			// Stores the parsed number, so input "080" is saved as "80".
			LoginUtil.setAgentPort(portID+"");
			LoginUtil.setAgentUserName(user);
			LoginUtil.setAgentdPassword(password);
			// 设置底层网络调用库的代理
			if(PersonalAuth.successLoadLib){
				PersonalAuth.enableHttpProxy(url, user, password, portID);
			}
		} else {
			// 设置代理
			LoginUtil.setUseHttpAgent(false);	
			HttpProxyUtil.applyAgent();
			// 设置底层网络调用库的代理
			if(PersonalAuth.successLoadLib)PersonalAuth.disableHttpProxy();
		}
		if (loginOffline != null) {
			LoginAuthManager.setOfflineFirst(loginOffline.getSelection());
		}
		// Empty text is rejected; otherwise every character must be a digit, so "-5" and "1.5"
		// fail while "007" passes and is stored as that string.
		if (!StringUtil.isStringEmptyOrNull(loginTimeOut)) {
			// 判断是否是数字
			for (int i = 0; i < loginTimeOut.length(); i++) {
				if (!Character.isDigit(loginTimeOut.charAt(i))) {
					WorkbenchDialogAssistant.openInfomation("超时时间必须为整数!");
					return;
				}
			}
			LoginUtil.setLoginTimeOut(loginTimeOut);
		} else {
			WorkbenchDialogAssistant.openInfomation("超时时间不能为空!");
			return;
		}
		// Reached only after all checks pass; the parent's okPressed then runs.
		LoginUtil.setUseBackupServer(useBakSvrButton.getSelection());
		super.okPressed();
	}

	/**
	 * Toggles the proxy inputs and their asterisks together; the checkbox and the field labels
	 * stay enabled.
	 */
	private void setTextEnabled(boolean enabled) {
		addrText.setEnabled(enabled);
		addrMust.setEnabled(enabled);
		portText.setEnabled(enabled);
		portMust.setEnabled(enabled);
		nameText.setEnabled(enabled);
		pwdText.setEnabled(enabled);
	}

	/**
	 * 创建锁和登陆配置设置部分
	 */
	private Composite createLockSettingPart(Composite parent) {
		Group loginOfflineGroup = new Group(parent, SWT.NONE);
		loginOfflineGroup.setText("登录设置(需要重启软件才能生效)");
		loginOfflineGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Six columns give room for the checkbox and up to two lock buttons on one row.
		GridLayout layout = new GridLayout(6, false);
		layout.marginLeft = 20;
		layout.marginTop = 5;
		layout.marginBottom = 5;
		loginOfflineGroup.setLayout(layout);
		loginOffline = new Button(loginOfflineGroup, SWT.CHECK);
		loginOffline.setText("离线登录优先");
		// 设置红色网络锁
		final Button btnHaspNetDog = new Button(loginOfflineGroup, SWT.NONE);
		btnHaspNetDog.setText("设置红色网络锁");
		btnHaspNetDog.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				IUIService uiService = ServiceFactory.createService(IUIService.class);
				uiService.showHaspNetDogConfig(getShell());
			}
		});
		// 是否支持黑色网络锁
		if (HmLic.isNetDogFuncEnabled()) {
			// 设置网络锁
			final Button btnNetDog = new Button(loginOfflineGroup, SWT.NONE);
			// Created only when HmLic.isNetDogFuncEnabled is true, so the row holds one or two
			// buttons.
			btnNetDog.setText("设置黑色网络锁");
			btnNetDog.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Shell shell = getShell();
					// Passes 0 when there is no shell; the restart notice appears only when
					// showConfig returns true.
					long handle = 0;
					if (shell != null)
						handle = shell.handle;
					if (HmLic.showConfig(handle)) {
						WorkbenchDialogAssistant.openInfomation("保存完毕，需要重启才生效。");
					}
				}
			});
		}
		return loginOfflineGroup;
	}

	/**
	 * 创建连接配置设置部分
	 * 
	 */
	private Composite createConnectSettingPart(Composite parent) {
		Group loginTimeOutGroup = new Group(parent, SWT.NONE);
		loginTimeOutGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Four columns put the backup checkbox, label, spinner and unit label on one row.
		GridLayout layout = new GridLayout(4, false);
		layout.marginLeft = 20;
		layout.marginTop = 5;
		layout.marginBottom = 5;
		loginTimeOutGroup.setLayout(layout);
		loginTimeOutGroup.setText("连接设置");
		useBakSvrButton = new Button(loginTimeOutGroup, SWT.CHECK);
		useBakSvrButton.setText("启用备用服务器");
		useBakSvrButton.setToolTipText("默认服务器无法连接时可以尝试启用");
		// Loaded here when the widget is built, not in setValue like the proxy fields.
		useBakSvrButton.setSelection(LoginUtil.isUseBackupServer());
		loginTimeOut = new Label(loginTimeOutGroup, SWT.NONE);
		loginTimeOut.setText("连接超时");
		loginTime = new Spinner(loginTimeOutGroup, SWT.BORDER);
		loginTime.setLayoutData(new GridData(50, SWT.DEFAULT));
		loginTime.setMaximum(120);
		loginTime.setMinimum(0);
		loginTime.setIncrement(1);
		// The stored timeout must be an integer string, or parseInt throws while the dialog is
		// being built.
		loginTime.setSelection(Integer.parseInt(LoginUtil.getLoginTimeOut()));
		loginTimeMS = new Label(loginTimeOutGroup, SWT.NONE);
		loginTimeMS.setText("秒");
		return loginTimeOutGroup;
	}

	/**
	 * The call order sets the top-to-bottom order of the three groups.
	 */
	private void createMain(Composite composite) {
		// 创建锁和登录设置部分
		createLockSettingPart(composite);
		// 创建连接配置设置部分
		createConnectSettingPart(composite);
		// 创建代理服务器设置部分
		createProxySettingPart(composite);
	}

	/**
	 * 创建代理服务器设置部分
	 */
	private Composite createProxySettingPart(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText("代理服务器设置");
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Row one fills all six cells: checkbox, address label, address text, asterisk, port label
		// and port text.
		GridLayout layout = new GridLayout(6, false);
		layout.marginLeft = 20;
		layout.marginRight = 20;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 8;
		layout.marginTop = 5;
		layout.marginBottom = 5;
		group.setLayout(layout);
		// 是否使用代理服务器
		typeButton = new Button(group, SWT.CHECK);
		typeButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false, 120, SWT.DEFAULT));
		typeButton.setText("使用HTTP代理服务器");
		// Only a starting state; setValue overwrites it with the stored flag.
		typeButton.setSelection(true);
		typeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				boolean enabled = typeButton.getSelection();
				setTextEnabled(enabled);
			}
		});
		// 地址
		Label addrLabel = new Label(group, SWT.NONE);
		addrLabel.setText("地　址：");
		addrText = new Text(group, SWT.BORDER);
		addrText.setLayoutData(new GridData(150, SWT.DEFAULT));
		addrMust = new Label(group, SWT.NONE);
		addrMust.setLayoutData(new GridData(25, SWT.DEFAULT));
		addrMust.setText("*");
		addrMust.setForeground(ResourceManager.getColor(0xFF, 0x0, 0x0));
		// 端口
		Label portLabel = new Label(group, SWT.NONE);
		portLabel.setText("端　口：");
		portText = new Text(group, SWT.BORDER);
		portText.setLayoutData(new GridData(40, SWT.DEFAULT));
		// Default port, kept when no port is stored.
		portText.setText("80");
		portMust = new Label(group, SWT.NONE);
		portMust.setText("*");
		portMust.setForeground(ResourceManager.getColor(0xFF, 0x0, 0x0));
		EventUtil.addDigitKeyListener(portText);
		// 用户名
		Label nameLabel = new Label(group, SWT.NONE);
		nameLabel.setText("用户名：");
		nameText = new Text(group, SWT.BORDER);
		nameText.setLayoutData(new GridData(150, SWT.DEFAULT));
		// After the port asterisk wraps to column one, these four empty cells finish the user-name
		// row, so the password label lands in column two under the user-name label.
		new Label(group, SWT.NONE);
		new Label(group, SWT.NONE);
		new Label(group, SWT.NONE);
		new Label(group, SWT.NONE);
		// 密码
		Label pwdLabel = new Label(group, SWT.NONE);
		pwdLabel.setText("密　码：");
		pwdText = new Text(group, SWT.BORDER | SWT.PASSWORD);
		pwdText.setLayoutData(new GridData(150, SWT.DEFAULT));
		// Only the password field gets the space filter.
		buildTextEvent(pwdText);
		return group;
	}

	/**
	 * 为text添加事件
	 * 
	 */
	private void buildTextEvent(Text text) {
		text.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// 取消按键输入空格
				String str = Character.toString(e.character);
				// Setting doit to false drops the keystroke; matches(" ") is true only for a
				// single space, so typed spaces never reach the password.
				e.doit = !str.matches(" ");
			}
		});
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("设置");
	}
	
	@Override
	protected Point getInitialLocation(Point initialSize) {
		// Uses DialogUtil's desktop-centred position for the computed size.
		return DialogUtil.getDesktopCenterInitialLocation(initialSize);
	}
}
