/*
 * Builds the registration form shown inside the login dialog: a mobile-number field, an SMS
 * captcha field with a live status icon and a send button, a password field and a register button.
 * Typing a captcha of six or more characters checks it through LoginUtil and stores a correct or
 * error icon in captchaInfoImage, which the icon label's paint listener draws. Sending a code
 * starts a UI-thread countdown from 60, and timerIsStart blocks repeat requests until it ends.
 * Registering rechecks the captcha and password, calls LoginUtil, and on success passes the
 * credentials to the owning dialog to log in.
 */
package com.drametia.home.ui;

import com.drametia.home.PersonalAuth;
import com.drametia.home.util.LoginUtil;
import com.drametia.mole.resourcemanager.ResourceManager;
import com.drametia.support.tools.StringUtil;
import com.drametia.workbench.commui.util.WorkbenchDialogAssistant;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The colours, fonts, cursors and images used unqualified below are not declared in this class and
 * are reached through ILoginConstant.
 */
public class RegisterComposite extends Composite implements ILoginConstant {

    private Text userText;
    private Text captchaText;
    private Text pwdText;
    private CLabel messageLabel;
    private CLabel registerCLabel;
    /**
     * Stays null until the captcha field is first edited; while it is null the paint listener
     * draws nothing.
     */
    private Image captchaInfoImage;
    /**
     * Seconds left in the resend countdown, decremented once per timer tick.
     */
    private int counter;
    /**
     * True from a successful code send until the countdown reaches zero.
     */
    private boolean timerIsStart;
    private Label captchaInfoImageLabel;
    /**
     * Used only after registration succeeds, to log the new user in.
     */
    private DrametiaLoginDialog drametiaLoginDialog;

    public RegisterComposite(Composite parent, int style, DrametiaLoginDialog drametiaLoginDialog) {
        super(parent, style);
        // Spacing is 10 px horizontally and 35 px vertically, with 50 px left and 42 px right
        // margins.
        GridLayoutFactory.fillDefaults().spacing(10, 35).extendedMargins(50, 42, 0, 0).applyTo(this);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(this);
        setBackground(white_color);
        this.drametiaLoginDialog = drametiaLoginDialog;
        createContentArea();
    }

    private void createContentArea() {
        Composite com1 = new Composite(this, SWT.NONE);
        com1.setBackground(white_color);
        GridLayoutFactory.fillDefaults().applyTo(com1);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(com1);

        // Each area is added to a single-column grid, so creation order is the top-to-bottom order
        // on screen.
        createUserArea(com1);

        createCaptchaArea(com1);

        createPwdArea(com1);

        createRegisterBtnArea(com1);
    }

    private void createRegisterBtnArea(Composite composite) {
        // A CLabel with a background image stands in for a button; NO_FOCUS keeps it out of
        // keyboard focus.
        registerCLabel = new CLabel(composite, SWT.CENTER | SWT.NO_FOCUS);
        registerCLabel.setCursor(handCursor);
        GridLayoutFactory.fillDefaults().applyTo(registerCLabel);
        GridDataFactory.fillDefaults().hint(308, 38).align(SWT.CENTER, SWT.CENTER).indent(0, 30)
                .applyTo(registerCLabel);
        registerCLabel.setBackgroundImage(register_btn);
        registerCLabel.setFont(bbFont);
        registerCLabel.setForeground(white_color);
        registerCLabel.setToolTipText("注册");
        addRegisterListener();
    }

    private void addRegisterListener() {
        registerCLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                // The captcha is checked before the password, so if both are empty only the
                // captcha prompt appears.
                if (!validateCaptcha()) {
                    return;
                }
                if (!validatePwd()) {
                    return;
                }
                String mobile = userText.getText().trim();
                String pwd = pwdText.getText().trim();
                String checkCode = captchaText.getText().trim();
                // Any non-zero result is a failure; the server's message is shown if PersonalAuth
                // has one, otherwise a fixed fallback.
                int resultCode = LoginUtil.regUserByMobile(mobile, pwd, checkCode);
                if (resultCode != 0) {
                    String message = PersonalAuth.getErrorMsg();
                    message = StringUtil.isEmpty(message) ? "注册不成功!" : message;
                    WorkbenchDialogAssistant.openInfomation(message);
                    return;
                }
                // 注册成功，直接登陆
                drametiaLoginDialog.doLogin(mobile, pwd, true);
            }
        });
    }

    /**
     * Rejects only empty or whitespace-only input, with a prompt; no other password rules apply
     * here.
     */
    protected boolean validatePwd() {
        String pwd = pwdText.getText().trim();
        if (StringUtil.isEmpty(pwd)) {
            WorkbenchDialogAssistant.openInfomation("请先设置登录密码!");
            return false;
        }
        return true;
    }

    protected boolean validateCaptcha() {
        String captcha = captchaText.getText().trim();
        if(StringUtil.isEmpty(captcha)) {
            WorkbenchDialogAssistant.openInfomation("验证码不能为空!");
            return false;
        }
        // The server is asked again on submit; the icon from the modify listener is not reused as
        // the answer.
        boolean isCorrect = LoginUtil.regCheckCodeValide(captcha);
        if(!isCorrect) {
            String message = StringUtil.isEmpty(PersonalAuth.getErrorMsg()) ? "验证码错误" : PersonalAuth
                    .getErrorMsg();
            WorkbenchDialogAssistant.openInfomation(message);
            return false;
        }
        return true;
    }

    private void createPwdArea(Composite composite) {
        Composite com1 = new Composite(composite, SWT.NONE);
        com1.setBackgroundImage(registerImage);
        GridLayoutFactory.fillDefaults().applyTo(com1);
        GridDataFactory.fillDefaults().indent(0, 15).hint(308, 43).applyTo(com1);

        // PASSWORD style masks the typed characters.
        pwdText = new Text(com1, SWT.PASSWORD);
        GridDataFactory.fillDefaults().hint(290, 28).indent(3, 11).applyTo(pwdText);
        pwdText.setFont(sbFont);
        pwdText.setMessage("请设置登录密码");
        pwdText.setToolTipText("请设置登录密码");
    }

    private void createCaptchaArea(Composite com1) {
        Composite composite = new Composite(com1, SWT.NONE);
        composite.setBackground(white_color);
        // Three columns side by side: the captcha text box, the status icon and the send-code
        // label.
        GridLayoutFactory.fillDefaults().spacing(3, 0).numColumns(3).applyTo(composite);
        GridDataFactory.fillDefaults().indent(0, 15).applyTo(composite);

        Composite com11 = new Composite(composite, SWT.NONE);
        com11.setBackgroundImage(captchaImage);
        GridLayoutFactory.fillDefaults().applyTo(com11);
        GridData gridData = new GridData();
        gridData.heightHint = 43;
        gridData.widthHint = 153;
        com11.setLayoutData(gridData);

        captchaText = new Text(com11, SWT.NONE);
        GridDataFactory.fillDefaults().hint(125, 28).indent(3, 10).applyTo(captchaText);
        captchaText.setFont(sbFont);
        captchaText.setMessage("请输入验证码");
        captchaText.setToolTipText("请输入验证码");
        // The listener uses captchaInfoImageLabel, which is created just below; this works because
        // modify events fire only on later edits.
        addCaptchaListener();

        captchaInfoImageLabel = new Label(composite, SWT.NONE);
        captchaInfoImageLabel.setBackground(white_color);
        // Grabbing horizontal space lets the icon column absorb spare width while the 16x16 icon
        // stays centred.
        GridDataFactory.fillDefaults().hint(16, 16).grab(true, false).align(SWT.CENTER, SWT.CENTER).applyTo(captchaInfoImageLabel);
        addImageLabelPaintListener();

        messageLabel = createMessageLabel(composite);
        addMessageListener();
    }

    private void addCaptchaListener() {
        captchaText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                String captcha = captchaText.getText().trim();
                // Short input is marked wrong without asking the server, e.g. "12345" gives the
                // error icon while "123456" goes to regCheckCodeValide; every edit at six or more
                // characters makes a new check.
                if(StringUtil.isEmpty(captcha) || captcha.length() < 6) {
                    captchaInfoImage = errorImage;
                    captchaInfoImageLabel.setToolTipText("请输入正确的验证码!");
                    // Redraw is needed so the paint listener picks up the newly chosen image.
                    captchaInfoImageLabel.redraw();
                    return;
                }
                boolean isCorrect = LoginUtil.regCheckCodeValide(captcha);
                String message = "";
                if(isCorrect) {
                    captchaInfoImage = correctImage;
                    message = "验证码正确";
                }else {
                    captchaInfoImage = errorImage;
                    message = StringUtil.isEmpty(PersonalAuth.getErrorMsg()) ? "验证码错误" : PersonalAuth.getErrorMsg();
                }
                captchaInfoImageLabel.setToolTipText(message);
                captchaInfoImageLabel.redraw();
            }
        });
    }

    private void addImageLabelPaintListener() {
        captchaInfoImageLabel.addPaintListener(new PaintListener() {

            @Override
            public void paintControl(PaintEvent e) {
                if (captchaInfoImage == null) {
                    return;
                }
                GC gc = e.gc;
                gc.setLineWidth(2);
                gc.setForeground(white_color);
                gc.setBackground(white_color);
                // A white 16x16 round rectangle with 16 px arcs forms a circle, painted beneath
                // the icon.
                gc.drawRoundRectangle(0, 0, 16, 16, 16, 16);

                gc.drawImage(captchaInfoImage, 0, 0);
            }
        });
    }

    /**
     * The local variable shadows the field; the caller assigns the returned label to the field.
     */
    private CLabel createMessageLabel(Composite messageCom) {
        CLabel messageLabel = new CLabel(messageCom, SWT.CENTER);
        messageLabel.setCursor(handCursor);
        messageLabel.setBackground(white_color);
        messageLabel.setImage(send);
        messageLabel.setToolTipText("发送短信验证码");
        // White text shows against the gray background set during the countdown.
        messageLabel.setForeground(white_color);
        return messageLabel;
    }

    private void addMessageListener() {
        messageLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                doSendMessage();
            }
        });
    }

    protected void doSendMessage() {
        String phoneNumeber = userText.getText().trim();
        // Any non-empty text passes; an empty number shows a prompt and stops here.
        if(!isPhone(phoneNumeber)) {
            return;
        }
        // Clicks during a running countdown are ignored without a message.
        if(timerIsStart) {
            return;
        }
        // On failure timerIsStart stays false, so the user can try again at once.
        int resultCode = LoginUtil.regSendCheckCode(phoneNumeber);
        if(resultCode != 0) {
            String message = PersonalAuth.getErrorMsg();
            message = StringUtil.isEmpty(message) ? "发送验证码失败，请重新发送!" : message;
            WorkbenchDialogAssistant.openInfomation(message);
            return;
        }

        // 60 second countdown before the code can be requested again
        counter = 60;
        // Set before scheduling so a second click before the first tick is already blocked.
        timerIsStart = true;
        // Runs on the UI thread from the mouse handler, so Display.getCurrent() is non-null. The
        // first tick runs immediately: 60 becomes 59 and "59S后再获取" appears; later ticks follow
        // every 1000 ms until the sixtieth tick brings counter to 0 and restores the button.
        Display.getCurrent().timerExec(0, new Runnable() {

            @Override
            public void run() {
                // The timer can still fire after the dialog closes; updating a disposed widget
                // would throw, so the chain stops here.
                if(messageLabel.isDisposed()) {
                    return;
                }
                // Each tick swaps the send icon for the inactive background and removes the hand
                // cursor so the label no longer looks clickable.
                messageLabel.setImage(null);
                messageLabel.setBackgroundImage(unActiveMessageImage);
                messageLabel.setCursor(null);
                counter -= 1;
                if (counter > 0) {
                    messageLabel.setFont(sbFont);
                    messageLabel.setText(new StringBuilder().append(counter).append("S后再获取").toString());
                    messageLabel.setBackground(ResourceManager.getSystemColor(SWT.COLOR_GRAY));
                    // Reschedules this same Runnable, keeping one timer chain per send.
                    Display.getCurrent().timerExec(1000, this);
                } else {
                    messageLabel.setText("");
                    messageLabel.setCursor(handCursor);
                    messageLabel.setImage(send);
                    messageLabel.redraw();
                    // Clearing the flag lets doSendMessage request a new code.
                    timerIsStart = false;
                    messageLabel.setBackground(white_color);
                }
            }
        });
    }

    /**
     * Despite the name, only emptiness is checked; an empty value shows a prompt and returns
     * false.
     */
    private boolean isPhone(String phoneNumeber) {
        if(StringUtil.isEmpty(phoneNumeber)) {
            WorkbenchDialogAssistant.openInfomation("请输入手机号码!");
            return false;
        }
        return true;
    }

    private void createUserArea(Composite composite) {
        Composite com1 = new Composite(composite, SWT.NONE);
        com1.setBackgroundImage(registerImage);
        GridLayoutFactory.fillDefaults().applyTo(com1);
        GridDataFactory.fillDefaults().indent(0, 15).hint(308, 43).applyTo(com1);

        // Its trimmed text is the number used both for sending the code and for registration.
        userText = new Text(com1, SWT.NONE);
        GridDataFactory.fillDefaults().hint(290, 28).indent(3, 10).applyTo(userText);
        userText.setFont(sbFont);
        userText.setMessage("请输入手机号码");
        userText.setToolTipText("请输入手机号码");
    }

}
