package com.ibm.uk.greenock.ayudame.playerui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthScreenUpdate;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * The player window: a toolbar with the open, play/pause and stop buttons, the progress bar and
 * the time label, above the display pane that shows the recorded screen.
 */
public class GUIComponents {
	private PlayerIconStore icons = PlayerIconStore.getInstance();
	private SessionPlayer player;

	private JFrame mainFrame;
	private JPanel mainContentPane;
	private JToolBar toolbar;
	private JButton openButton;
	private JToolBar.Separator openButtonSeparator;
	private JButton playButton;
	private JButton stopButton;
	private JProgressBar progressBar;
	private JLabel timeLabel;
	private JButton autoResizeButton;
	private PlayerDisplayPane playerDisplayPane;

	public GUIComponents(SessionPlayer player) {
		this.player = player;
		if (icons.getIcon(PlayerIconStore.ICON_PLAY) == null) {
			icons.loadIcons();
		}

		openButton = createButton("PlayerGUI.OpenButtonTooltip", PlayerIconStore.ICON_OPEN, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				GUIComponents.this.player.openFile(true);
			}
		});
		// the open button's icons are stored in another order: pressed before focus
		openButton.setRolloverIcon(icons.getIcon(PlayerIconStore.ICON_OPEN_FOCUS));
		openButton.setPressedIcon(icons.getIcon(PlayerIconStore.ICON_OPEN_PRESSED));
		playButton = createButton("PlayerGUI.PlayButtonTooltip", PlayerIconStore.ICON_PLAY, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				GUIComponents.this.player.play();
			}
		});
		stopButton = createButton("PlayerGUI.StopButtonTooltip", PlayerIconStore.ICON_STOP, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				GUIComponents.this.player.stop();
			}
		});
		autoResizeButton = new JButton(icons.getIcon(PlayerIconStore.ICON_SCALE_OFF));
		autoResizeButton.setToolTipText(Messages.getString("PlayerGUI.AutoResizeButtonTooltip"));
		autoResizeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mainFrame.pack();
			}
		});
		setPlayButtonStatus(false, true);
		setStopButtonStatus(false);

		progressBar = new JProgressBar(0, 0);
		progressBar.setEnabled(false);
		progressBar.setFocusable(false);
		timeLabel = new JLabel();
		updateTimeLabel(0);
		openButtonSeparator = new JToolBar.Separator();

		toolbar = new JToolBar();
		toolbar.add(openButton);
		toolbar.add(openButtonSeparator);
		toolbar.add(playButton);
		toolbar.add(stopButton);
		toolbar.addSeparator();
		toolbar.add(progressBar);
		toolbar.addSeparator();
		toolbar.add(timeLabel);

		playerDisplayPane = new PlayerDisplayPane();
		JScrollPane scrollPane = new JScrollPane(playerDisplayPane);
		scrollPane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, autoResizeButton);

		mainContentPane = new JPanel(new BorderLayout());
		mainContentPane.add(toolbar, BorderLayout.NORTH);
		mainContentPane.add(scrollPane, BorderLayout.CENTER);

		mainFrame = new JFrame(Messages.getString("PlayerGUI.AppTitle"));
		mainFrame.setIconImage(icons.getIcon(PlayerIconStore.ICON_APPICON).getImage());
		mainFrame.setContentPane(mainContentPane);
		mainFrame.setSize(800, 600);
		mainFrame.setLocationRelativeTo(null);
	}

	/**
	 * Makes a toolbar button showing the icon and its variants from the icon store, labelled with
	 * the text of the message key (also its tooltip).
	 */
	private JButton createButton(String key, int iconID, ActionListener action) {
		JButton button = new JButton(Messages.getString(key));
		button.setToolTipText(Messages.getString(key));
		setIcons(button, iconID);
		button.setFocusable(false);
		button.addActionListener(action);
		return button;
	}

	/** Sets the icon at iconID and the disabled, focus and pressed icons stored after it. */
	private void setIcons(JButton button, int iconID) {
		button.setIcon(icons.getIcon(iconID));
		button.setDisabledIcon(icons.getIcon(iconID + 1));
		button.setRolloverIcon(icons.getIcon(iconID + 2));
		button.setPressedIcon(icons.getIcon(iconID + 3));
	}

	public JFrame getMainFrame() {
		return mainFrame;
	}

	public JPanel getMainContentPane() {
		return mainContentPane;
	}

	public JToolBar getToolbar() {
		return toolbar;
	}

	public JButton getOpenButton() {
		return openButton;
	}

	public JButton getAutoResizeButton() {
		return autoResizeButton;
	}

	public JProgressBar getProgressBar() {
		return progressBar;
	}

	public PlayerDisplayPane getPlayerDisplayPane() {
		return playerDisplayPane;
	}

	public void hideOpenButtonSeparator() {
		openButtonSeparator.setVisible(false);
	}

	/**
	 * @param enabled whether the play button can be pressed
	 * @param showPlay true to offer play (stopped or paused), false to offer pause (playing)
	 */
	public void setPlayButtonStatus(boolean enabled, boolean showPlay) {
		playButton.setEnabled(enabled);
		String key = showPlay ? "PlayerGUI.PlayButtonTooltip" : "PlayerGUI.PauseButtonTooltip";
		playButton.setText(Messages.getString(key));
		playButton.setToolTipText(Messages.getString(key));
		setIcons(playButton, showPlay ? PlayerIconStore.ICON_PLAY : PlayerIconStore.ICON_PAUSE);
	}

	public void setStopButtonStatus(boolean enabled) {
		stopButton.setEnabled(enabled);
	}

	/** @param seconds the play position in seconds from the start of the recording */
	public void setCurrentPosition(int seconds) {
		progressBar.setValue(seconds);
	}

	/** @param millis the play position in milliseconds from the start of the recording */
	public void updateTimeLabel(long millis) {
		long seconds = millis / 1000;
		timeLabel.setText(String.format("%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60));
	}

	public void updateScreen(ForthScreenUpdate update) {
		playerDisplayPane.update(update);
	}
}
