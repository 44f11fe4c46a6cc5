/*
 * Holds the shared look of the login and activation screens as interface constants. These are
 * images loaded through ResourceManager relative to a class, two custom colours plus system white,
 * three fonts and the system hand cursor. LoginComposite implements the interface so it can use
 * these names without qualification. Every field is static, so it is created once when the
 * interface is first initialised and every implementing screen shares the same objects. That first
 * use must happen where an SWT display can be obtained, because handCursor calls
 * Display.getDefault().
 */
package com.drametia.home.ui;

import com.drametia.mole.resourcemanager.ResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public interface ILoginConstant {
	//激活界面背景图片
	public static final Image loginBgImage=ResourceManager.getImage(DrametiaLoginDialog.class, "icons/login.bmp");
	
	//激活与注册界面通用图片
	public static final Image registerImage=ResourceManager.getImage(LoginComposite.class, "icons/register/register.png");
	
	//激活界面验证码输入框图标
	public static final Image captchaImage=ResourceManager.getImage(LoginComposite.class, "icons/register/activeCaptcha.png");
	
	//登录界面按钮图片
	public static final Image loginBtnImage=ResourceManager.getImage(LoginComposite.class, "icons/login/button.png");
	
	/**
	 * Background of the user name area in LoginComposite, which lays a 255-pixel-wide text field
	 * over it.
	 */
	public static final Image loginTextImage=ResourceManager.getImage(LoginComposite.class, "icons/login/login.png");
	
	/**
	 * Background of the password area, used in the same way as loginTextImage.
	 */
	public static final Image pwdImage=ResourceManager.getImage(LoginComposite.class, "icons/login/pwd.png");
	
	//不可点击未激活提示图标
	public static final Image unActiveTextImage=ResourceManager.getImage(LoginComposite.class, "icons/register/disableRegister.png");
	
	//激活界面发送验证码图标
	public static final Image activeMessageImage=ResourceManager.getImage(LoginComposite.class, "icons/register/sendCaptcha.png");
	
	//激活界面不可点击发送验证码图标
	public static final Image unActiveMessageImage=ResourceManager.getImage(LoginComposite.class, "icons/register/disableSendCaptcha.png");
	
	//不可点击登录图标
	public static final Image unActiveComImage=ResourceManager.getImage(LoginComposite.class, "icons/login/disableButton.png");
	
	public static final Image separatorImage=ResourceManager.getImage(LoginComposite.class, "icons/login/separator.png");
	
	public static final Image errorImage=ResourceManager.getImage(LoginComposite.class, "icons/register/error.png");
	
	//正确标签
	public static final Image correctImage=ResourceManager.getImage(LoginComposite.class, "icons/register/correct.png");
	
	public static final Image login_gray=ResourceManager.getImage(LoginComposite.class, "icons/ico/login_gray.png");
	
	/**
	 * Background image of the login label that LoginComposite uses as its login button.
	 */
	public static final Image loginbtn=ResourceManager.getImage(LoginComposite.class, "icons/ico/loginbtn.png");

    /**
     * Background image of the offline-authorisation label built by
     * LoginComposite.createTrialLoginPart.
     */
    public static final Image offLineLoginbtn = ResourceManager.getImage(LoginComposite.class, "icons/ico/offlineLoginBtn.png");
    
    public static final Image loginImage = ResourceManager.getImage(LoginComposite.class, "icons/ico/loginImage.png");

    public static final Image orbLoginImage = ResourceManager.getImage(LoginComposite.class, "icons/ico/orbLoginImage.png");

    public static final Image orbLogin_gray=ResourceManager.getImage(LoginComposite.class, "icons/ico/orbLogin_gray.png");
	
	public static final Image register_btn=ResourceManager.getImage(LoginComposite.class, "icons/ico/register_btn.png");
	
	public static final Image register_gray=ResourceManager.getImage(LoginComposite.class, "icons/ico/register_gray.png");
	
	public static final Image registerimage=ResourceManager.getImage(LoginComposite.class, "icons/ico/registerimage.png");
	
	public static final Image send=ResourceManager.getImage(LoginComposite.class, "icons/ico/send.png");

	
	/**
	 * Taken from the system palette rather than built from an RGB value.
	 */
	public static final Color white_color=ResourceManager.getSystemColor(SWT.COLOR_WHITE);

	/**
	 * RGB(52, 178, 230), used as the text colour of the forgot-password hyperlink.
	 */
	public static final Color blue_color=ResourceManager.getColor(new RGB(52, 178,230));

	public static final Color gray_color=ResourceManager.getColor(new RGB(192,192,192));
	
	/**
	 * 15-point bold, used on the white text of the login and offline-authorisation labels.
	 */
	public static final Font bbFont=ResourceManager.getFont(new FontData("微软雅黑", 15,SWT.BOLD));
	
	/**
	 * 10-point normal, used for the input fields, the auto-login checkbox and the hyperlink.
	 */
	public static final Font sbFont=ResourceManager.getFont(new FontData("微软雅黑", 10,SWT.NORMAL));
	
	public static final Font sfont=ResourceManager.getFont(new FontData("宋体", 13,SWT.NORMAL));
	
	/**
	 * System cursor obtained from the display; it is shown over the clickable login labels.
	 */
	public static final Cursor handCursor=Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);
}
