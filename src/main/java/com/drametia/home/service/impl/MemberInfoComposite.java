/*
 * Shows the logged-in member in a two-column header strip: an avatar icon, then one row with the
 * member name, a renewal or upgrade link, a switch-account link and a real-name link. setUserInfo
 * reads the user map and auth code from IUIService and rewrites those widgets. It runs once while
 * the widgets are built, and again through refreshUserInfo after a successful reLogin. The
 * constructor registers this instance as the IUserLoginService, so reLogin calls made through that
 * service land here. Clicks either open a browser URL built from the current user ID and token, or
 * hand a dialog or action to IUIService.
 */
package com.drametia.home.service.impl;

import com.drametia.atom.comm.ServiceFactory;
import com.drametia.atom.service.inf.IUserLoginService;
import com.drametia.basic.ui.progress.ProgressDialog;
import com.drametia.mole.resourcemanager.ResourceManager;
import com.drametia.mole.resourcemanager.define.ShareIcons;
import com.drametia.support.tools.StringUtil;
import com.drametia.workbench.commui.authority.FunctionSwitcher;
import com.drametia.workbench.commui.extend.PrivilegeSupportManager;
import com.drametia.workbench.commui.extend.ProjectExtendUtil;
import com.drametia.workbench.commui.extend.WorkbenchIntenalUtil;
import com.drametia.workbench.commui.util.ShellUtils;
import com.drametia.workbench.extend.constants.WorkbenchGlobalParams;
import com.drametia.workbench.extend.inf.IAfterLogineShow;
import com.drametia.workbench.extend.inf.IUIService;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.WorkbenchWindow;

public class MemberInfoComposite extends Composite implements IUserLoginService {

	private Label userLabel;
	private Label userName;
	private Link updateStatus;
	private Link lnkRealName;

	public MemberInfoComposite(Composite parent) {
		super(parent, SWT.NONE);
		// INHERIT_FORCE makes the child labels and links draw on this composite's background
		// instead of their own.
		setBackgroundMode(SWT.INHERIT_FORCE);
		// There are two columns: the avatar label from createUserLabel, then the nested composite
		// from createUserInfoComp.
		GridLayout layout = new GridLayout(2, false);
		setLayout(layout);
		// The order matters: userLabel must exist before createUserInfoComp, because that path
		// ends in setUserInfo, which sets the avatar image.
		createUserLabel(this);
		createUserInfoComp(this);
		// Registration comes after every widget exists, so a reLogin reaching this instance
		// through the service finds all fields set.
		ServiceFactory.registerService(IUserLoginService.class, this);
	}

	private void createUserInfoComp(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// The ten columns leave room for the five widgets that createUserStatusComp adds, all in a
		// single row.
		GridLayout layout = new GridLayout(10, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 10;
		composite.setLayout(layout);
		createUserStatusComp(composite);
	}

	private void createUserStatusComp(Composite composite) {
		Label currentUser = new Label(composite, SWT.NONE);
		currentUser.setText("当前用户：");
		userName = new Label(composite, SWT.NONE);
		addUserNameListener(userName);
		// Its text and visibility are left empty here and set by setUserInfo from the membership
		// state.
		updateStatus = new Link(composite, SWT.NONE);
		updateStatus.setForeground(ResourceManager.getColor(1, 123, 167));
		
		updateStatus.addMouseListener(addUpdateStatusListener());
		
		Link changeAccount = new Link(composite, SWT.NONE);
		changeAccount.setText("<A>切换账号</A>");
		changeAccount.setForeground(ResourceManager.getColor(1, 123, 167));
		changeAccount.addMouseListener(addChangeAccountListener());
		
		// This red link is shown by setUserInfo only while the user has no auth code.
		lnkRealName = new Link(composite, SWT.NONE);
		lnkRealName.setForeground(ResourceManager.getColor(255, 0, 0));
		lnkRealName.addMouseListener(buildRealNameListener());
		
		// This must come last, since it writes to userName, updateStatus, lnkRealName and
		// userLabel.
		setUserInfo();
	}

	private MouseAdapter addChangeAccountListener() {
		return new MouseAdapter() {
			
			@Override
			public void mouseDown(MouseEvent e) {
				// Passes changeAccount true and autoLogin false, so the login dialog opens for
				// picking another account.
				reLogin(getShell(), true, false);
			}
		};
	}

	@Override
	public boolean reLogin(Shell shell, boolean changeAccount, boolean autoLogin) {
		IUIService uiService = ServiceFactory.createService(IUIService.class);
		if (uiService.showLogin(shell, changeAccount, autoLogin)) {
			refreshActionStatus();
			refreshUserInfo();
			return true;
		}
		return false;
	}
	
	public void refreshUserInfo() {
		this.setUserInfo();
		// Updates the labels first, then sets the active workbench window's title from
		// IAfterLogineShow and reinitialises the action sets.
		WorkbenchWindow workbenchWindow = (WorkbenchWindow)WorkbenchIntenalUtil.getActiveWorkbenchWindow();
		IAfterLogineShow service = ServiceFactory.createService(IAfterLogineShow.class);
		workbenchWindow.getShell().setText(service.getAppTitle());
		ProjectExtendUtil.iniActionSet();
	}

	/**
	 * The avatar and status link follow the member identity. Any non-empty identity other than the
	 * free-member value counts as paid. A paid member with 30 or fewer days left sees the renewal
	 * link: 12 days shows it, while 45 days hides it with empty text. An empty identity or the
	 * free-member value shows the upgrade link and the free icon.
	 */
	private void setUserInfo() {
		
		IUIService uiService = ServiceFactory.createService(IUIService.class);
		
		Map<String, String> userMap = uiService.getUserInfo();
		userName.setText(userMap.get("会员名称"));
		String status = userMap.get("会员身份");
		if (!StringUtil.isStringEmptyOrNull(status) && !"免费会员".equals(status)) {
			String datesRemain = userMap.get("剩余天数");
			userLabel.setImage(ShareIcons.getIcons("G3会员32.png"));
			// The boundary is inclusive, so exactly 30 remaining days still shows the renewal
			// link.
			if (Integer.valueOf(datesRemain) <= 30) {
				updateStatus.setText("<A>会员即将到期，请续费</A>");
				updateStatus.setVisible(true);
			} else {
				updateStatus.setText("");
				updateStatus.setVisible(false);
			}
		} else {
			updateStatus.setText("<A>升级为付费会员</A>");
			updateStatus.setVisible(true);
			userLabel.setImage(ShareIcons.getIcons("免费会员32.png"));
		}
		
		String authCode = uiService.getAuthCode();
		// A null or empty auth code counts as unverified and shows the red link with its tooltip.
		if (StringUtil.isStringEmptyOrNull(authCode)) {
			lnkRealName.setText("<A>未实名认证</A>");
			lnkRealName.setToolTipText("您的帐号未实名认证，请点击链接进行帐号实名登记。");
			lnkRealName.setVisible(true);
		} else {
			lnkRealName.setText("");
			lnkRealName.setToolTipText("");
			lnkRealName.setVisible(false);
		}
		// This recomputes the size, so that changed texts and hidden links are laid out again.
		this.pack();
	}

	private void addUserNameListener(Label label) {
		// Hovering gives a hand cursor and a tooltip, and clicking opens the software licence
		// dialog.
		label.addMouseTrackListener(new MouseTrackAdapter() {

			@Override
			public void mouseEnter(MouseEvent e) {
				Label label = (Label) e.widget;
				label.setToolTipText("查看软件授权信息");
				label.setCursor(getShell().getDisplay().getSystemCursor(SWT.CURSOR_HAND));
			}
			
			@Override
			public void mouseExit(MouseEvent e) {
				Label label = (Label) e.widget;
				label.setCursor(getShell().getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
			}

		});
		
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				IUIService service = ServiceFactory.createService(IUIService.class);
				service.showSoftInfoDialog(getShell());
			}
		});
	}

	private MouseAdapter addUpdateStatusListener() {
		return new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				upgradeMember();
			}
		};
	}
	
	private MouseAdapter buildRealNameListener() {
		return new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				IUIService service = ServiceFactory.createService(IUIService.class);
				service.doRealAuth();
			}
		};
	}

	private void createUserLabel(Composite composite) {
		userLabel = new Label(composite, SWT.NONE);
		userLabel.setImage(ShareIcons.getIcons("免费会员32.png"));
		addUserLabelListener(userLabel);
	}

	private void addUserLabelListener(Label label) {
		label.addMouseTrackListener(new MouseTrackAdapter() {
			
			@Override
			public void mouseEnter(MouseEvent e) {
				Label bLabel = (Label) e.widget;
				bLabel.setToolTipText("进入个人中心");
				bLabel.setCursor(getShell().getDisplay().getSystemCursor(SWT.CURSOR_HAND));
			}
			
			@Override
			public void mouseExit(MouseEvent e) {
				Label bLabel = (Label) e.widget;
				bLabel.setCursor(getShell().getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
			}

		});
		
		label.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent e) {
				loginHome();
			}
		});
	}

	/**
	 * Builds the personal-centre URL from the current user ID and token, then hands it to the
	 * system.
	 */
	private void loginHome() {
		IUIService service = ServiceFactory.createService(IUIService.class);
		String uid = service.getCurUserID();
		String token = service.getCurToken();
		String url = WorkbenchGlobalParams.getParams().getJIAYUANPersonalPath(uid, token);
		browseURL(url);
	}

	
	
	private void browseURL(String url) {
		// Program.launch opens the URL with the operating system's associated program and does not
		// wait for it.
		Program.launch(url);
	}
	
	private void upgradeMember() {
		IUIService service = ServiceFactory.createService(IUIService.class);
		String uid = service.getCurUserID();
		String token = service.getCurToken();
		String url = WorkbenchGlobalParams.getParams().getUpgradeMemberPath(uid, token);
		browseURL(url);
	}
	
	/**
	 * Runs a forked, non-cancelable progress dialog. The worker only posts notifySupport to the UI
	 * thread through asyncExec and ends at once, so the dialog can close before that notification
	 * runs.
	 */
	public static void refreshActionStatus() {
		ProgressDialog dialog = new ProgressDialog(ShellUtils.getActiveShell(), "初始化数据");
		try {
			dialog.run(true, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					// 刷新权限
					monitor.beginTask("正在刷新数据…", IProgressMonitor.UNKNOWN);
					
					Display.getDefault().asyncExec(new Runnable() {
						
						@Override
						public void run() {
							PrivilegeSupportManager.getInstance().notifySupport();
						}
					});
					monitor.done();
					
				}
			});
		} catch (InvocationTargetException e) {
			// Failures are only printed, and reLogin goes on to refresh the user info either way.
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public boolean isFreeUser() {
		// Delegates to FunctionSwitcher, passing false through unchanged.
		return new FunctionSwitcher().isFreeUserStatus(false);
	}
}
