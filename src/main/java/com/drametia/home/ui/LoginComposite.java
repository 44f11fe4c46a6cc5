/*
 * Builds an abstract login panel with a user name field and a password field on image backgrounds.
 * Below them is a row holding an auto-login checkbox and a forgot-password link, followed by a
 * login label and an offline-authorisation label that act as buttons. The constructor creates
 * every widget, then fills the fields from credentials remembered through LoginUtil, clearing them
 * when the panel is used to switch accounts, and finally focuses the last filled field. Clicking
 * the login label, or pressing Enter in the password field, passes the trimmed texts to doLogin,
 * and the offline label calls doTrialLogin. Subclasses implement both and may replace the offline
 * and forgot-password parts.
 */
package com.drametia.home.ui;

import com.drametia.basic.ui.layout.LayOutUtil;
import com.drametia.home.util.LoginUtil;
import com.drametia.support.tools.StringUtil;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * 登录界面
 *
 */
public abstract class LoginComposite extends Composite implements ILoginConstant{
	
	/**
	 * 是否用于切换账号
	 */
	private boolean isChangeAccount;
	
	// UI
	private Text userText;
	private Text pwdText;
	private Button autoLoginBtn;
	private CLabel loginCLabel;
	private Hyperlink findPwdHyperlink;
	private CLabel trialLoginCLabel;
	
	public LoginComposite(Composite parent, int style, boolean isChangeAccount) {
		super(parent, style);
		// Margins are 50 pixels on the left and 42 on the right, with none above or below; the
		// panel grabs spare space in both directions of its parent's grid.
		GridLayoutFactory.fillDefaults().extendedMargins(50, 42, 0, 0).applyTo(this);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(this);
		setBackground(white_color);
		this.isChangeAccount = isChangeAccount;		
		
		// These steps must run in this order, because updateUI and focusText read the widget
		// fields that createContentArea assigns.
		createContentArea();
		updateUI();
		
		focusText();
		
	}
	
	/**
	 * Exposes the checkbox so callers can read whether auto-login is wanted; its starting state
	 * comes from setUserInfo.
	 */
	public Button getAutoLoginBtn()
	{
	    return autoLoginBtn;
	}
	
	/**
	 * Puts the caret at the end of the password if one was filled in, otherwise at the end of the
	 * user name; when both are empty, as after switching accounts, focus is left where SWT puts
	 * it. Example: a remembered "alice" with auto-login off leaves the password blank, so the user
	 * field gets focus with the caret at index 5.
	 */
	private void focusText() {
        if (!StringUtil.isStringEmptyOrNull(pwdText.getText())) {
            pwdText.forceFocus();
            pwdText.setSelection(pwdText.getText().length());
        } else if (!StringUtil.isStringEmptyOrNull(userText.getText())) {
            userText.forceFocus();
            userText.setSelection(userText.getText().length());
        }
    }
	
	/**
	 * Stored values are always loaded first and only then cleared in switch-account mode, so the
	 * auto-login checkbox can stay ticked from the stored flag while both fields are blank.
	 */
	private void updateUI(){
		initUserInfo();
		if(isChangeAccount){
			userText.setText("");
			pwdText.setText("");
		}
	}

	/**
	 * Overridable source of the starting values; the default reads the remembered name and
	 * password from LoginUtil.
	 */
	protected void initUserInfo() {
		setUserInfo(LoginUtil.getRememberedUserName(), LoginUtil.getRememberedPassword());
	}

	/**
	 * Empty or null values leave a field untouched. The password is restored only when the stored
	 * auto-login flag is on, and that flag alone ticks the checkbox, even when no password was
	 * remembered.
	 */
	protected void setUserInfo(String rememberedUserName, String rememberedPassword) {
		boolean loginAuto = LoginUtil.getAutoLogin();
		if(!StringUtil.isStringEmptyOrNull(rememberedUserName)){
			userText.setText(rememberedUserName);
		}
		if(loginAuto){
			//自动登录
			if(!StringUtil.isStringEmptyOrNull(rememberedPassword)){
				pwdText.setText(rememberedPassword);
			}
			autoLoginBtn.setSelection(true);
		}
	}

	/**
	 * 创建所有组件
	 */
	private void createContentArea(){
		// Single-column grid, so the three areas below are stacked from top to bottom in the order
		// they are created.
		Composite com1 = new Composite(this, SWT.NONE);
		com1.setBackground(white_color);
		GridLayoutFactory.fillDefaults().applyTo(com1);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(com1);
		
		//用户、密码输入框
		createUserArea(com1);
		//checkbox
		createBtnArea(com1);
		
		createLoginBtnArea(com1);
	}

	/**
	 * 添加忘记密码的监听事件
	 */
	private void addFindPwdListener() {
		findPwdHyperlink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				LoginUtil.findPassword();
			}
		});
	}

	private void createLoginBtnArea(Composite composite) {
		Composite cmpContainer = new Composite(composite, SWT.NONE);
		cmpContainer.setBackground(white_color);
		// Only vertical filling is requested; the width comes from the 308-pixel hints on the
		// labels inside.
		cmpContainer.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		GridLayout layout = LayOutUtil.createFillGridLayout();
		layout.verticalSpacing = 15;
		cmpContainer.setLayout(layout);
		//登录按钮
		loginCLabel=new CLabel(cmpContainer, SWT.NO_FOCUS | SWT.CENTER);
		loginCLabel.setCursor(handCursor);
		GridDataFactory.fillDefaults().hint(308, 38).align(SWT.FILL, SWT.CENTER).applyTo(loginCLabel);
		loginCLabel.setBackgroundImage(ILoginConstant.loginbtn);
		loginCLabel.setToolTipText("立即登录");
		loginCLabel.setFont(bbFont);
		loginCLabel.setForeground(white_color);
		loginCLabel.addListener(SWT.MouseDown, buildLoginListener());
		
		createTrialLoginPart(cmpContainer);
	}
	
	/**
	 * 创建试用登录按钮（可扩展）
	 * @param cmpContainer
	 */
	protected void createTrialLoginPart(Composite cmpContainer)
	{
		// Default offline-authorisation label, styled like the login label; an override may change
		// or omit it, because trialLoginCLabel is not read anywhere else in this class.
		trialLoginCLabel=new CLabel(cmpContainer, SWT.NO_FOCUS | SWT.CENTER);
		trialLoginCLabel.setCursor(handCursor);
		GridDataFactory.fillDefaults().hint(308, 38).align(SWT.FILL, SWT.CENTER).applyTo(trialLoginCLabel);
		trialLoginCLabel.setBackgroundImage(ILoginConstant.offLineLoginbtn);
		trialLoginCLabel.setToolTipText("离线授权");
		trialLoginCLabel.setFont(bbFont);
		trialLoginCLabel.setForeground(white_color);
		trialLoginCLabel.addListener(SWT.MouseDown, buildTrialLoginListener());
	}
	
	private Listener buildLoginListener(){
		return new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				// Both values are trimmed, so surrounding whitespace never reaches doLogin; an
				// empty field arrives as an empty string.
				String userName = userText.getText().trim();
				String password = pwdText.getText().trim();
				doLogin(userName,password);
			}
		};
	}
	
	private Listener buildTrialLoginListener(){
		return new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				doTrialLogin();
			}
		};
	}

	private void createBtnArea(Composite composite) {
		Composite comBtn = new Composite(composite, SWT.NONE);
		comBtn.setBackground(white_color);
		// Three columns hold the checkbox, the "|" separator and the hyperlink in one row, with 2
		// pixels between them, and the row is aligned to the right edge.
		GridLayoutFactory.fillDefaults().numColumns(3).spacing(2, 0).applyTo(comBtn);
		GridDataFactory.fillDefaults().indent(0, 0).align(SWT.END, SWT.CENTER).applyTo(comBtn);
		//自动登录按钮
		autoLoginBtn = new Button(comBtn, SWT.CHECK);
		autoLoginBtn.setText("自动登录");
		autoLoginBtn.setToolTipText("下次自动登录");
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.END, SWT.CENTER).applyTo(autoLoginBtn);
		autoLoginBtn.setFont(sbFont);
		autoLoginBtn.setBackground(white_color);
		
		createFindPwdPart(comBtn);
	}

	/**
	 * 创建找回密码部分（可扩展）
	 * @param comBtn
	 */
	protected void createFindPwdPart(Composite comBtn) {
		//分割符 |
		Label lblSperator=new Label(comBtn, SWT.NONE);
		lblSperator.setBackground(white_color);
		lblSperator.setText("|");
		//忘记密码
		findPwdHyperlink = new Hyperlink(comBtn, SWT.NONE);
		findPwdHyperlink.setBackground(white_color);
		findPwdHyperlink.setForeground(blue_color);
		findPwdHyperlink.setText(" 忘记密码");
		findPwdHyperlink.setToolTipText("前往家园重设密码");
		findPwdHyperlink.setFont(sbFont);
		GridDataFactory.fillDefaults().indent(0, 2).applyTo(findPwdHyperlink);
		// Called only here, after the hyperlink exists, so an override that builds no link also
		// adds no listener.
		addFindPwdListener();
	}
	
	private void createUserArea(Composite composite) {
		//用户输入框区域
		Composite com1 = new Composite(composite, SWT.NONE);
		com1.setBackgroundImage(ILoginConstant.loginTextImage);
		GridLayoutFactory.fillDefaults().applyTo(com1);
		// Each input area sits 15 pixels below the previous widget and is hinted at 308 by 43
		// pixels.
		GridDataFactory.fillDefaults().indent(0, 15).hint(308, 43).applyTo(com1);
		//用户输入框
		userText = new Text(com1, SWT.NONE);
		// Indented 43 pixels from the left and 10 from the top, so the 255-pixel field ends at 298
		// and stays inside the 308-pixel area.
		GridDataFactory.fillDefaults().hint(255, 28).indent(43, 10).applyTo(userText);
		userText.setFont(sbFont);
		setUserMessage("请输入账号/手机号码");
		addUserTextEnterKeyListener();
		
		//密码输入框区域
		Composite com11 = new Composite(composite, SWT.NONE);
		com11.setBackgroundImage(ILoginConstant.pwdImage);
		GridLayoutFactory.fillDefaults().applyTo(com11);
		GridDataFactory.fillDefaults().indent(0, 15).hint(308, 43).applyTo(com11);
		//密码输入框
		pwdText = new Text(com11, SWT.PASSWORD);
		GridDataFactory.fillDefaults().hint(255, 28).indent(43, 10).applyTo(pwdText);
		pwdText.setFont(sbFont);
		pwdText.setMessage("请输入密码");
		pwdText.setToolTipText("请输入密码");
		
		// Adds the space filter before the Enter listener, so both run in that order on each key
		// press in the password field.
		buildTextEvent();
		addPwdTextEnterKeyListener();
	}
	
	/**
	 * Sets both the hint text and the tooltip; it needs userText, so it can only be called after
	 * createUserArea has created it.
	 */
	protected void setUserMessage(String message)
	{
	    userText.setMessage(message);
        userText.setToolTipText(message);
	}
	/**
	 * 给User添加回车键监听
	 */
	private void addUserTextEnterKeyListener(){
		userText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Enter ('\r') or Tab moves focus to the password field and puts the caret after
				// its last character.
				if(e.character=='\r' || e.character=='\t'){
					pwdText.forceFocus();
					pwdText.setSelection(pwdText.getText().length());
				}
			}
		});
	}
	
	/**
	 * 给密码框添加回车键监听事件
	 */
	private void addPwdTextEnterKeyListener() {
		pwdText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.character=='\r'){
					// A synthetic MouseDown aimed at the login label runs the listener from
					// buildLoginListener, so Enter logs in exactly as a click would; loginCLabel
					// is created after this listener is added but is only read when a key is
					// pressed.
					Event event=new Event();
					event.widget=loginCLabel;
					loginCLabel.notifyListeners(SWT.MouseDown, event);
				}
			}
		});
	}

	/**
	 * 过滤不合法字符
	 */
	private void buildTextEvent() {
		pwdText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Only a single space matches the pattern, so doit is false just for spaces and
				// every other key, Enter included, goes through; typing "a b" leaves "ab".
				String str=Character.toString(e.character);
				e.doit=!str.matches(" ");
			}
		});
		
	}

	/**
	 * Called from the login label's MouseDown listener, on the SWT event thread, with the trimmed
	 * user name and password.
	 */
	public abstract void doLogin(String username, String pwd);
	
	/**
	 * In this class it is called only by the listener that the default createTrialLoginPart
	 * installs.
	 */
	public abstract void doTrialLogin();
}
