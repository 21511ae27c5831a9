/*
 * Builds the Swing toolbar for a remote session window and drives it. The bar holds a row of
 * buttons, a session-mode combo box and separator labels. Clicks are forwarded to the SessionModel
 * singleton, or open popup menus that are supplied from outside. The constructor calls initialise,
 * which creates each control once through a lazy getter and adds them in a fixed order, then
 * creates and builds the settings menu; the other five menus have to be passed in through their
 * setters before their buttons do anything. State flows the other way through the set...Status
 * methods: callers push connection, input, recording, scrolling, scaling, colour and mode state
 * into them, and they store it in boolean fields that the mouse and focus listeners read to pick
 * hover and resting icons.
 */
package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.SessionModel;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.Border;

/**
 * Not itself a component: callers add the JToolBar returned by getButtonToolBar to their window.
 * The lazy getters are private and only initialise calls them, so every control exists once the
 * constructor returns.
 */
public final class ToolBar {
  /**
   * Must equal the number of separators[separatorIndex++] additions in initialise, which is six;
   * one more addition would throw ArrayIndexOutOfBoundsException, and fewer would leave labels
   * that are never shown but still get their icons swapped on orientation changes.
   */
  private static final int    NUM_SEPARATORS          = 6;

  private JToolBar          tb;
  
  /**
   * Each separator slot needs its own JLabel because a Swing component can have only one parent;
   * adding the same label twice would move it rather than show it twice.
   */
  private JLabel            separators[];

  private JButton           connectButton;
  /**
   * True once setConnectButtonStatus has been told that a session can be disconnected; the connect
   * button's mouse and focus handlers read it to choose between icons 11/9 and 15/13, so hover
   * feedback follows the last pushed state.
   */
  private boolean           connectedToggled;

  private JComboBox         sessionModesCombo;
  /**
   * Raised while the code itself changes the combo's items or selection, so the combo's action
   * listener returns early instead of treating those changes as a user request for a new session
   * mode.
   */
  private boolean           ignoreComboEvents;

  private JToggleButton     inputButton;
  /**
   * Set by setInputButtonStatus from its disabled argument; when true it takes priority over
   * inputToggled in the hover, exit and focus handlers, which then use icons 22 and 21.
   */
  private boolean           inputBlocked;
  /**
   * Holds the input state last pushed in, not the button's own selection; the click handler
   * requests its negation from SessionModel, so a click asks for the opposite of what the toolbar
   * was last told.
   */
  private boolean           inputToggled;

  private JButton           actionButton;
  private JButton           systemInfoButton;
  private JButton           chatButton;
  private JButton           collaborationButton;
  private JButton           toolsButton;
  private JButton           recordButton;
  /**
   * The record control is a plain JButton, so this flag alone carries its on/off state;
   * setRecordButtonStatus is its only writer.
   */
  private boolean           recordActive = false;
  private JButton           transferFileButton;
  private JButton           transferClipboardButton;
  private JToggleButton     trueColourButton;
  /**
   * Each display toggle flag is written only by its set...ButtonStatus method and read by that
   * button's click, exit and focus-lost handlers.
   */
  private boolean           trueColourToggled = false;
  private JToggleButton     scaleButton;
  private boolean           scaleToggled = false;
  private JToggleButton     scrollButton;
  private boolean           scrollToggled = false;

  private JButton           settingsButton;

  private JButton           helpButton;

  /**
   * Menus are injected after construction through setters; until a menu arrives, the matching
   * button's click handler finds null and returns without showing anything.
   */
  private ControllerToolsMenu    toolsMenu;
  private TargetActionsMenu      actionsMenu;

  private FileTransferMenu       fileMenu;
  private ClipboardTransferMenu  clipboardMenu;

  private SettingsMenu settingsMenu;

  private HelpMenu          helpMenu;

  /**
   * emptyBorder strips the frame from the plain buttons and the separators; toggleBorder is a
   * two-pixel matte in the toolbar's background colour, used on the four toggle buttons (input,
   * scroll, scale, colour) so they get a frame that blends with the bar.
   */
  private Border            emptyBorder;
  private Border            toggleBorder;

  /**
   * Combo index, not session mode id, of the last confirmed mode; it starts at -1, meaning no row,
   * and only setSelectedSessionMode updates it. Example: with modes {true, false, true} the combo
   * holds ids 0 and 2 at indices 0 and 1, so confirming mode 2 stores 1.
   */
  private int               selectedMode = -1;

  // the numeric icon and cursor ids used below are TRCIconStore indices
  private TRCIconStore      icons = TRCIconStore.getInstance();

  static String copyright() {
    return "\n\nCopyright Example Ltd. 2007,2009.\n\n";
  }

  /**
   * Constructs a new <code>Toolbar</code> object and sets up the
   * Jbuttons used on the toolbar.
   */
  public ToolBar() {
    super();

    // initialise must run first: the lazy getters it calls create every control, and both the
    // status setters and the enable setters below act on those fields.
    this.initialise();
    // The settings menu is the only menu created here, so only the settings button can open a
    // popup straight after construction; the others wait for their setters.
    this.setSettingsMenu(new SettingsMenu());
    settingsMenu.buildMenu();
  }
  
  /**
   * Creates a new JToolBar and fills it. The button getters are lazy, so a second call would reuse
   * the existing buttons and move them into the new bar, add another orientation listener, and
   * recreate the borders and separators.
   */
  public void initialise() {
	  tb = new JToolBar();
	  tb.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.ButtonToolbarAccessibleName"));

	  // cursor for toolbar area
	  Toolkit t = Toolkit.getDefaultToolkit();
	  // The cursor image comes from the shared icon store; the point passed next is in image
	  // pixels, 12 across and 2 down from the top-left corner, and becomes the cursor's click
	  // position.
	  ImageIcon i = TRCIconStore.getInstance().getCursor(1);
	  // set image cursor - hotspot is the finger pad
	  tb.setCursor(t.createCustomCursor(i.getImage(),new Point(12,2),"Hand"));

	  emptyBorder = BorderFactory.createEmptyBorder();
	  // Built from the bar's background colour at this moment, so it takes whatever the look and
	  // feel gave the new JToolBar; a later look-and-feel change does not update it.
	  toggleBorder = BorderFactory.createMatteBorder(2, 2, 2, 2, tb.getBackground());

	  // Create some separators
	  separators = new JLabel[NUM_SEPARATORS];
	  for (int j = 0; j < NUM_SEPARATORS; j++) {
	  	separators[j] = new JLabel();
	  	// Icon 5 is used while the bar is horizontal; the orientation listener below switches all
	  	// six labels to icon 6 when the bar turns vertical and back to 5 otherwise.
	  	separators[j].setIcon(TRCIconStore.getInstance().getIcon(5));
	  	// get rid of darkness of separator icon when focused and embed into toolbar
	  	separators[j].setFocusable(false);
	  	separators[j].setBorder(emptyBorder);
	  }

	  // Walks through the six labels in order. The add sequence below puts one label after each
	  // group: connect and modes; input, actions and info; chat, collaboration, tools and record;
	  // the two transfers; scroll, scale and colour; settings. Help comes last with no label after
	  // it.
	  int separatorIndex = 0;

	  // Each getter builds its control on first call, and the add order here is the on-screen
	  // order from left to right, or from top to bottom when vertical.
	  tb.add(this.getConnectButton());
	  tb.add(this.getSessionModesCombo());
	  tb.add(separators[separatorIndex++]);

	  tb.add(this.getInputButton());
	  tb.add(this.getActionButton());
	  tb.add(this.getSystemInfoButton());
	  tb.add(separators[separatorIndex++]);

	  tb.add(this.getChatButton());
	  tb.add(this.getCollaborationButton());
	  tb.add(this.getToolsButton());
	  tb.add(this.getRecordButton());
	  tb.add(separators[separatorIndex++]);

	  tb.add(this.getTransferFileButton());
	  tb.add(this.getTransferClipboardButton());
	  tb.add(separators[separatorIndex++]);

	  // Glue takes up spare length, pushing the scroll, scale, colour, settings and help controls
	  // to the far end of a horizontal bar, or to the bottom of a vertical one.
	  tb.add(Box.createGlue());

	  tb.add(this.getScrollButton());
	  tb.add(this.getScaleButton());
	  tb.add(this.getTrueColourButton());
	  tb.add(separators[separatorIndex++]);

	  tb.add(this.getSettingsButton());
	  tb.add(separators[separatorIndex++]);

	  tb.add(this.getHelpButton());

	  // JToolBar fires this property when its orientation changes, for example when the user docks
	  // a floating bar against a side edge. The new value is a boxed int, VERTICAL or HORIZONTAL,
	  // and every separator gets the icon that matches the new direction.
	  tb.addPropertyChangeListener("orientation", new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent pce) {
			if ((((Integer) pce.getNewValue()).intValue()) == JToolBar.VERTICAL) {
				for (int i = 0; i < NUM_SEPARATORS; i++) {
					separators[i].setIcon(TRCIconStore.getInstance().getIcon(6));
				}
			}
			else {
				for (int i = 0; i < NUM_SEPARATORS; i++) {
					separators[i].setIcon(TRCIconStore.getInstance().getIcon(5));
				}
			}
		}
  	});
  }

  /**
   * The only way to reach the Swing component; the ToolBar object itself is never added to a
   * container.
   */
  public JToolBar getButtonToolBar() {
    return this.tb;
  }

  /**
   * Builds the connect button once; later calls return the same instance. Its starting icons 13
   * and 16 are the ones setConnectButtonStatus uses for state false, matching connectedToggled's
   * default.
   */
  private JButton getConnectButton() {
    if (connectButton == null) {
      connectButton = new JButton();
      // we don't want a border
      connectButton.setBorder(emptyBorder);
      connectButton.setOpaque(false);
      connectButton.setToolTipText(Messages.getString("ToolBar.ConnectButtonTooltip"));
      // Accessibility
      connectButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.OpenButtonAccessibleName"));
      connectButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.OpenButtonAccessibleDescription"));

      connectButton.setIcon(this.icons.getIcon(13));
      connectButton.setPressedIcon(this.icons.getIcon(16));

      // The click only starts the work. connectedButtonAction runs on a new thread named
      // ConnectButtonAction, so the event dispatch thread is free to keep handling events while it
      // runs; each click starts its own thread.
      connectButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          Thread runnable = new Thread() {
        	  public void run() {
                  SessionModel.INSTANCE.connectedButtonAction();
        	  }
          };
          runnable.setName("ConnectButtonAction");
          runnable.start();
        }
      });

      // Hover and focus handlers use the same rule, so keyboard focus gives the same highlight as
      // the mouse. Both read connectedToggled: icons 11 and 9 when it is true, 15 and 13 when it
      // is false.
      connectButton.addMouseListener(new MouseAdapter() {
        public void mouseEntered(MouseEvent e) {
          if (connectedToggled == true) {
            connectButton.setIcon(icons.getIcon(11));
          }
          else {
            connectButton.setIcon(icons.getIcon(15));
          }
        }
        
        public void mouseExited(MouseEvent e) {
          if (connectedToggled == true) {
            connectButton.setIcon(icons.getIcon(9));
          }
          else {
            connectButton.setIcon(icons.getIcon(13));
          }
        }
      });

      connectButton.addFocusListener(new FocusAdapter() {
        public void focusGained(FocusEvent e) {
          if (connectedToggled == true) {
            connectButton.setIcon(icons.getIcon(11));
          }
          else {
            connectButton.setIcon(icons.getIcon(15));
          }
        }

        public void focusLost(FocusEvent e) {
          if (connectedToggled == true) {
            connectButton.setIcon(icons.getIcon(9));
          }
          else {
            connectButton.setIcon(icons.getIcon(13));
          }
        }
      });
    }
    return connectButton;
  }

  /**
   * The combo starts disabled and empty; setSessionModesCombo fills and enables it, and
   * setSelectedSessionMode marks the active entry.
   */
  private JComboBox getSessionModesCombo() {
    if (sessionModesCombo == null) {
      sessionModesCombo = new JComboBox();
      // With this Swing client property, the combo's UI moves through the open list with the arrow
      // keys without committing each row as the selection, so an action event comes only from a
      // real choice.
      sessionModesCombo.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
      sessionModesCombo.getAccessibleContext().setAccessibleName(Messages.getString("ChatPanel.ChangeSessionAccessibleName"));
      sessionModesCombo.getAccessibleContext().setAccessibleDescription(Messages.getString("ChatPanel.ChangeSessionAccessibleDescription"));
      sessionModesCombo.setEnabled(false);

      sessionModesCombo.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          SessionModeItem smItem = null;

          // Skips the events fired by the code's own removeAllItems, addItem and setSelectedIndex
          // calls in setSessionModesCombo and setSelectedSessionMode.
          if (ignoreComboEvents) {
            return;
          }
          // keep showing the current mode and request the chosen one
          smItem = (SessionModeItem) sessionModesCombo.getSelectedItem();
          // The selection is reset to selectedMode right after the user's choice has been read, so
          // the combo shows the new mode only once setSelectedSessionMode is called with it; while
          // selectedMode is still -1 this clears the selection.
          sessionModesCombo.setSelectedIndex(selectedMode);

          // smItem was read before the reset, so it holds the user's choice; it is null when the
          // combo is empty, and then no request is sent.
          if (smItem!=null) 
        	  SessionModel.INSTANCE.requestSessionMode(smItem.getSessionModeId());
          // Hides the list explicitly after the selection has been reverted, in case it is still
          // showing.
          sessionModesCombo.setPopupVisible(false);
        }
      });
    }
    return sessionModesCombo;
  }

  /**
   * Opens the target-actions popup. It starts disabled until setActionsButtonStatus or
   * setActionsEnabled turns it on, and it looks at the actions menu again on each click.
   */
  private JButton getActionButton() {
    if (actionButton == null) {
      actionButton = new JButton();
      actionButton.setToolTipText(Messages.getString("RemoteViewPanel.ActionButtonTooltip"));
      actionButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.ActionButtonAccessibleName"));
      actionButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.ActionButtonAccessibleDesc"));
      
      actionButton.setBorder(emptyBorder);
      actionButton.setOpaque(false);
      actionButton.setIcon(this.icons.getIcon(25));
      actionButton.setDisabledIcon(this.icons.getIcon(24));
      actionButton.setPressedIcon(this.icons.getIcon(27));

      actionButton.setEnabled(false);

      actionButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          // Clicks do nothing until setActionsMenu supplies a menu whose getActionsMenu returns a
          // value.
          if (actionsMenu == null || actionsMenu.getActionsMenu() == null) {
              return;
          }
          
          // In a vertical bar the popup opens 2 pixels past the button's right edge; otherwise it
          // opens 2 pixels below it. Example: a 24-pixel-wide button in a vertical bar shows the
          // popup at x=26, y=0 in button coordinates.
          if (tb.getOrientation() == JToolBar.VERTICAL) {
            actionsMenu.getActionsMenu().getPopupMenu().show(actionButton, actionButton.getWidth() + 2, 0);
          }
          else {
            actionsMenu.getActionsMenu().getPopupMenu().show(actionButton, 0, actionButton.getHeight() + 2);
          }
        }
      });

      actionButton.addMouseListener(new MouseAdapter() {
        public void mouseEntered(MouseEvent e) {
          actionButton.setIcon(icons.getIcon(26));
        }

        public void mouseExited(MouseEvent e) {
          actionButton.setIcon(icons.getIcon(25));
        }
      });

      actionButton.addFocusListener(new FocusAdapter() {
        public void focusGained(FocusEvent e) {
          actionButton.setIcon(icons.getIcon(26));
        }

        public void focusLost(FocusEvent e) {
          actionButton.setIcon(icons.getIcon(25));
        }
      });
    }
    return actionButton;
  }

  /**
   * The click on the input toggle only sends a request; setInputButtonStatus sets its selection,
   * icon and tooltip. It starts disabled.
   */
  private JToggleButton getInputButton() {
    if (inputButton == null) {
      inputButton = new JToggleButton();
      inputButton.setToolTipText(Messages.getString("RemoteViewPanel.InputButtonTooltip"));
      inputButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.InputButtonAccessibleName"));
      inputButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.InputButtonAccessibleDesc"));

      inputButton.setBorder(toggleBorder);
      inputButton.setOpaque(false);
      inputButton.setIcon(this.icons.getIcon(18));
      inputButton.setDisabledIcon(this.icons.getIcon(17));
      inputButton.setPressedIcon(this.icons.getIcon(20));

      inputButton.setEnabled(false);

      // Requests the opposite of inputToggled. JToggleButton flips its own selection on each
      // click, so the shown selection and inputToggled can differ until setInputButtonStatus is
      // called again.
      inputButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
        	SessionModel.INSTANCE.changeInputStatus(!inputToggled);
        }
      });

      // The blocked state takes priority. Hover shows 22 when blocked and 19 otherwise; on exit it
      // shows 21 when blocked, or else 20 or 18 by inputToggled, which is the same choice
      // setInputButtonStatus makes.
      inputButton.addMouseListener(new MouseAdapter() {
        public void mouseEntered(MouseEvent e) {
          if (inputBlocked == true) {
            inputButton.setIcon(icons.getIcon(22));
          }
          else {
            inputButton.setIcon(icons.getIcon(19));
          }
        }

        public void mouseExited(MouseEvent e) {
          if (inputBlocked == true) {
            inputButton.setIcon(icons.getIcon(21));
          }
          else {
            if (inputToggled == true) {
              inputButton.setIcon(icons.getIcon(20));
            }
            else {
              inputButton.setIcon(icons.getIcon(18));
            }
            
          }
        }
      });

      // The focus handlers repeat the mouse rules exactly, so keyboard focus and hover give the
      // same icons.
      inputButton.addFocusListener(new FocusAdapter() {
        public void focusGained(FocusEvent e) {
          if (inputBlocked == true) {
            inputButton.setIcon(icons.getIcon(22));
          }
          else {
            inputButton.setIcon(icons.getIcon(19));
          }
        }

        public void focusLost(FocusEvent e) {
          if (inputBlocked == true) {
            inputButton.setIcon(icons.getIcon(21));
          }
          else {
            if (inputToggled == true) {
              inputButton.setIcon(icons.getIcon(20));
            }
            else {
              inputButton.setIcon(icons.getIcon(18));
            }
          }          
        }
      });
    }
    return inputButton;
  }

  /**
   * Asks SessionModel for system information; it stays disabled until setSysInfoButtonStatus or
   * setSysInfoEnaled enables it.
   */
  private JButton getSystemInfoButton() {
    if (systemInfoButton == null) {
      systemInfoButton = new JButton();
      systemInfoButton.setToolTipText(Messages.getString("RemoteViewPanel.SysInfoButtonTooltip"));
      systemInfoButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.SysInfoButtonAccessibleName"));
      systemInfoButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.SysInfoButtonAccessibleDesc"));

      systemInfoButton.setBorder(emptyBorder);
      systemInfoButton.setOpaque(false);
      systemInfoButton.setIcon(this.icons.getIcon(29));
      systemInfoButton.setDisabledIcon(this.icons.getIcon(28));
      systemInfoButton.setPressedIcon(this.icons.getIcon(31));

      systemInfoButton.setEnabled(false);

      // The request runs directly on the event dispatch thread, unlike the connect button, which
      // starts a worker thread.
      systemInfoButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
        	SessionModel.INSTANCE.requestSysInfo();
        }
      });

      systemInfoButton.addMouseListener(new MouseAdapter() {
        public void mouseEntered(MouseEvent e) {
          systemInfoButton.setIcon(icons.getIcon(30));
        }

        public void mouseExited(MouseEvent e) {
          systemInfoButton.setIcon(icons.getIcon(29));
        }
      });

      systemInfoButton.addFocusListener(new FocusAdapter() {
        public void focusGained(FocusEvent e) {
          systemInfoButton.setIcon(icons.getIcon(30));
        }

        public void focusLost(FocusEvent e) {
          systemInfoButton.setIcon(icons.getIcon(29));
        }
      });
    }
    return systemInfoButton;
  }

  /**
   * Starts disabled; a click calls activateChatPanel straight away, with no menu or flag involved.
   */
  private JButton getChatButton() {
    if (chatButton == null) {
      chatButton = new JButton();
      chatButton.setToolTipText(Messages.getString("RemoteViewPanel.ChatButtonTooltip"));
      chatButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.ChatButtonAccessibleName"));
      chatButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.ChatButtonAccessibleDesc"));

      chatButton.setBorder(emptyBorder);
      chatButton.setDisabledIcon(this.icons.getIcon(32));
      chatButton.setOpaque(false);
      chatButton.setIcon(this.icons.getIcon(33));
      chatButton.setPressedIcon(this.icons.getIcon(35));

      chatButton.setEnabled(false);

      chatButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
        	SessionModel.INSTANCE.activateChatPanel();
        }
      });

      chatButton.addMouseListener(new MouseAdapter() {
        public void mouseEntered(MouseEvent e) {
          chatButton.setIcon(icons.getIcon(34));
        }

        public void mouseExited(MouseEvent e) {
          chatButton.setIcon(icons.getIcon(33));
        }
      });

      chatButton.addFocusListener(new FocusAdapter() {
        public void focusGained(FocusEvent e) {
          chatButton.setIcon(icons.getIcon(34));
        }

        public void focusLost(FocusEvent e) {
          chatButton.setIcon(icons.getIcon(33));
        }
      });
    }
   
    return chatButton;
  }

  private JButton getCollaborationButton() {
    if (collaborationButton == null) {
      collaborationButton = new JButton();
      collaborationButton.setToolTipText(Messages.getString("RemoteViewPanel.CollabButtonTooltip"));
      collaborationButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.CollabButtonAccessibleName"));
      collaborationButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.CollabButtonAccessibleDesc"));

      collaborationButton.setBorder(emptyBorder);
      collaborationButton.setOpaque(false);
      collaborationButton.setIcon(this.icons.getIcon(37));
      collaborationButton.setPressedIcon(this.icons.getIcon(39));
      collaborationButton.setDisabledIcon(this.icons.getIcon(36));

      collaborationButton.setEnabled(false);

      collaborationButton.addActionListener(new ActionListener() {
        // resetFocus runs before the dialog is requested; the record, scroll, scale and colour
        // buttons use the same order before their own requests.
        public void actionPerformed(ActionEvent ae) {
        	SessionModel.INSTANCE.resetFocus();
        	SessionModel.INSTANCE.showCollaborationDialog();
        }
      });

      collaborationButton.addMouseListener(new MouseAdapter() {
        public void mouseEntered(MouseEvent e) {
          collaborationButton.setIcon(icons.getIcon(38));
        }

        public void mouseExited(MouseEvent e) {
          collaborationButton.setIcon(icons.getIcon(37));
        }
      });

      collaborationButton.addFocusListener(new FocusAdapter() {
        public void focusGained(FocusEvent e) {
          collaborationButton.setIcon(icons.getIcon(38));
        }

        public void focusLost(FocusEvent e) {
          collaborationButton.setIcon(icons.getIcon(37));
        }
      });
    }
    return collaborationButton;
  }

  /**
   * Opens the controller-tools popup and starts disabled. Unlike the actions button, it calls show
   * on the object getToolsMenu returns rather than asking it for a popup.
   */
  private JButton getToolsButton() {
    if (toolsButton == null) {
      toolsButton = new JButton();
      toolsButton.setToolTipText(Messages.getString("RemoteViewPanel.ToolsButtonTooltip"));
      toolsButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.ToolsButtonAccessibleName"));
      toolsButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.ToolsButtonAccessibleDesc"));

      toolsButton.setBorder(emptyBorder);
      toolsButton.setOpaque(false);
      toolsButton.setIcon(this.icons.getIcon(41));
      toolsButton.setDisabledIcon(this.icons.getIcon(40));
      toolsButton.setPressedIcon(this.icons.getIcon(43));

      toolsButton.setEnabled(false);

      toolsButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            // The click is ignored until setToolsMenu supplies a menu whose getToolsMenu returns a
            // value.
            if (toolsMenu == null || toolsMenu.getToolsMenu() == null) {
              return;
            }

            // The vertical offset is the width plus 26 pixels, not the 2 used for the actions
            // popup; the file, clipboard, settings and help buttons use the same 26. Example: a
            // 24-pixel-wide button opens its menu at x=50, y=0.
            if (tb.getOrientation() == JToolBar.VERTICAL) {
              toolsMenu.getToolsMenu().show(toolsButton, toolsButton.getWidth() + 26, 0);
            }
            else {
              toolsMenu.getToolsMenu().show(toolsButton, 0, toolsButton.getHeight() + 2);
            }
          }
      });

      toolsButton.addMouseListener(new MouseAdapter() {
        public void mouseEntered(MouseEvent e) {
          toolsButton.setIcon(icons.getIcon(42));
        }

        public void mouseExited(MouseEvent e) {
          toolsButton.setIcon(icons.getIcon(41));
        }
      });

      toolsButton.addFocusListener(new FocusAdapter() {
        public void focusGained(FocusEvent e) {
          toolsButton.setIcon(icons.getIcon(42));
        }
 
        public void focusLost(FocusEvent e) {
          toolsButton.setIcon(icons.getIcon(41));
        }
      });
    }
    return toolsButton;
  }

  /**
   * A plain JButton whose on/off look comes entirely from recordActive: setRecordButtonStatus
   * swaps its normal icon, pressed icon and tooltip, and the hover handlers pick 50 or 46 by the
   * flag.
   */
  private JButton getRecordButton() {
    if (recordButton == null) {
      recordButton = new JButton();
      recordButton.setBorder(emptyBorder);
      recordButton.getAccessibleContext().setAccessibleName(Messages.getString("ToolBar.RecordButtonAccessibleName"));
      recordButton.getAccessibleContext().setAccessibleDescription(Messages.getString("ToolBar.RecordButtonAccessibleDesc"));
      recordButton.setToolTipText(Messages.getString("ToolBar.RecordingOffTooltip"));

      recordButton.setPressedIcon(this.icons.getIcon(47));
      recordButton.setDisabledIcon(this.icons.getIcon(45));
      recordButton.setOpaque(false);
      recordButton.setEnabled(false);
      recordButton.setIcon(this.icons.getIcon(44));
      
      recordButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
        	SessionModel.INSTANCE.resetFocus();
        	// Requests the opposite of recordActive; the flag stays as it is until
        	// setRecordButtonStatus reports the result.
        	SessionModel.INSTANCE.setLocalRecording(!recordActive);
        }
      });

      // On exit or focus loss the icon returns to 48 when recording and 44 otherwise, the same
      // resting icons setRecordButtonStatus sets.
      recordButton.addMouseListener(new MouseAdapter() {
        public void mouseEntered(MouseEvent e) {
          if (recordActive == true) {
            recordButton.setIcon(icons.getIcon(50));
          }
          else {
            recordButton.setIcon(icons.getIcon(46));
          }
        }

        public void mouseExited(MouseEvent e) {
          if (recordActive == true) {
            recordButton.setIcon(icons.getIcon(48));
          }
          else {
            recordButton.setIcon(icons.getIcon(44));
          }
        }
      });

      recordButton.addFocusListener(new FocusAdapter() {
        public void focusGained(FocusEvent e) {
          if (recordActive == true) {
            recordButton.setIcon(icons.getIcon(50));
          }
          else {
            recordButton.setIcon(icons.getIcon(46));
          }
        }

        public void focusLost(FocusEvent e) {
          if (recordActive == true) {
            recordButton.setIcon(icons.getIcon(48));
          }
          else {
            recordButton.setIcon(icons.getIcon(44));
          }
        }
      });
    }
    return recordButton;
  }

  /**
   * Opens the file-transfer popup. It starts disabled, and it shows nothing until setFileMenu
   * supplies a menu.
   */
  private JButton getTransferFileButton() {
    if (transferFileButton == null) {
      transferFileButton = new JButton();
      transferFileButton.setToolTipText(Messages.getString("RemoteViewPanel.FileTransferButtonTooltip"));
      transferFileButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.FileTransferButtonAccessibleName"));
      transferFileButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.FileTransferButtonAccessibleDesc"));

      transferFileButton.setBorder(emptyBorder);
      transferFileButton.setOpaque(false);
      transferFileButton.setIcon(this.icons.getIcon(53));
      transferFileButton.setDisabledIcon(this.icons.getIcon(52));
      transferFileButton.setPressedIcon(this.icons.getIcon(55));

      transferFileButton.setEnabled(false);

      transferFileButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            if (fileMenu == null || fileMenu.getFileMenu() == null) {
              return;
            }

            // Same placement rule as the tools button: 26 pixels to the right of the button's
            // width when vertical, 2 pixels below it when horizontal.
            if (tb.getOrientation() == JToolBar.VERTICAL) {
              fileMenu.getFileMenu().show(transferFileButton, transferFileButton.getWidth() + 26, 0);
            }
            else {
              fileMenu.getFileMenu().show(transferFileButton, 0, transferFileButton.getHeight() + 2);
            }
          }
      });

      transferFileButton.addMouseListener(new MouseAdapter() {
        public void mouseEntered(MouseEvent e) {
          transferFileButton.setIcon(icons.getIcon(54));
        }

        public void mouseExited(MouseEvent e) {
          transferFileButton.setIcon(icons.getIcon(53));
        }
      });

      transferFileButton.addFocusListener(new FocusAdapter() {
        public void focusGained(FocusEvent e) {
          transferFileButton.setIcon(icons.getIcon(54));
        }

        public void focusLost(FocusEvent e) {
          transferFileButton.setIcon(icons.getIcon(53));
        }
      });
    }
    return transferFileButton;
  }
  /**
   * Creates a button to transfer the clipboard.
   * 
   * @return the button with associated actions implemented as inner classes
   */
  private JButton getTransferClipboardButton() {
    if (transferClipboardButton == null) {
      transferClipboardButton = new JButton();
      transferClipboardButton.setToolTipText(Messages.getString("RemoteViewPanel.ClipboardButtonTooltip"));
      transferClipboardButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.ClipboardButtonAccessibleName"));
      transferClipboardButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.ClipboardButtonAccessibleDesc"));

      transferClipboardButton.setBorder(emptyBorder);
      transferClipboardButton.setOpaque(false);
      transferClipboardButton.setIcon(this.icons.getIcon(57));
      transferClipboardButton.setDisabledIcon(this.icons.getIcon(56));
      transferClipboardButton.setPressedIcon(this.icons.getIcon(59));

      transferClipboardButton.setEnabled(false);

      // Opens the clipboard transfer menu
      transferClipboardButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            // The click is ignored until setClipboardMenu supplies a menu whose getClipboardMenu
            // returns a value; placement follows the tools button's rule.
            if (clipboardMenu == null || clipboardMenu.getClipboardMenu() == null) {
              return;
            }

            if (tb.getOrientation() == JToolBar.VERTICAL) {
            	clipboardMenu.getClipboardMenu().show(transferClipboardButton, transferClipboardButton.getWidth() + 26, 0);
            }
            else {
            	clipboardMenu.getClipboardMenu().show(transferClipboardButton, 0, transferClipboardButton.getHeight() + 2);
            }
          }
      });

      transferClipboardButton.addMouseListener(new MouseAdapter() {
        public void mouseEntered(MouseEvent e) {
          transferClipboardButton.setIcon(icons.getIcon(58));
        }

        public void mouseExited(MouseEvent e) {
          transferClipboardButton.setIcon(icons.getIcon(57));
        }
      });

      transferClipboardButton.addFocusListener(new FocusAdapter() {
        public void focusGained(FocusEvent e) {
          transferClipboardButton.setIcon(icons.getIcon(58));
        }

        public void focusLost(FocusEvent e) {
          transferClipboardButton.setIcon(icons.getIcon(57));
        }
      });
    }
    return transferClipboardButton;
  }

  /**
   * Enabled from creation, unlike most buttons. Hover always shows 64 whatever the toggle state,
   * and exit or focus loss restores 63 or 62 by scrollToggled.
   */
  private JToggleButton getScrollButton() {
    if (scrollButton == null) {
      scrollButton = new JToggleButton();
      scrollButton.setToolTipText(Messages.getString("ToolBar.ScrollingEnableButtonTooltip"));
      scrollButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.AutoScrollButtonAccessibleName"));
      scrollButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.AutoScrollButtonAccessibleDesc"));

      scrollButton.setBorder(toggleBorder);
      scrollButton.setOpaque(false);
      scrollButton.setIcon(this.icons.getIcon(62));
      scrollButton.setPressedIcon(this.icons.getIcon(63));

      scrollButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
        	SessionModel.INSTANCE.resetFocus();
            // Passes the negation of scrollToggled, the state last set through
            // setAutoScrollButtonStatus, not of the button's own selection.
            SessionModel.INSTANCE.changeAutoScroll(!scrollToggled);
        }
      });

      scrollButton.addMouseListener(new MouseAdapter() {
        public void mouseEntered(MouseEvent e) {
          scrollButton.setIcon(icons.getIcon(64));
        }

        public void mouseExited(MouseEvent e) {
            if (scrollToggled) {
              scrollButton.setIcon(icons.getIcon(63));
            }
            else {
              scrollButton.setIcon(icons.getIcon(62));
            }
        }
      });

      scrollButton.addFocusListener(new FocusAdapter() {
        public void focusGained(FocusEvent e) {
          scrollButton.setIcon(icons.getIcon(64));
        }

        public void focusLost(FocusEvent e) {
            if (scrollToggled) {
              scrollButton.setIcon(icons.getIcon(63));
            }
            else {
              scrollButton.setIcon(icons.getIcon(62));
            }
        }
      });
    }
    return scrollButton;
  }

  /**
   * Same pattern as the scroll toggle: enabled from creation, hover icon 68 whatever the state,
   * and resting icons 67 or 66 by scaleToggled.
   */
  private JToggleButton getScaleButton() {
    if (scaleButton == null) {
      scaleButton = new JToggleButton();
      scaleButton.setToolTipText(Messages.getString("ToolBar.ScaleEnableButtonTooltip"));
      scaleButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.ScaleButtonAccessibleName"));
      scaleButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.ScaleButtonAccessibleDesc"));

      scaleButton.setBorder(toggleBorder);
      scaleButton.setOpaque(false);
      scaleButton.setIcon(this.icons.getIcon(66));
      scaleButton.setPressedIcon(this.icons.getIcon(67));

      scaleButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
        	SessionModel.INSTANCE.resetFocus();
        	SessionModel.INSTANCE.changeScaling(!scaleToggled);
        }
      });

      scaleButton.addMouseListener(new MouseAdapter() {
        public void mouseEntered(MouseEvent e) {
          scaleButton.setIcon(icons.getIcon(68));
        }

        public void mouseExited(MouseEvent e) {
          if (scaleToggled) {
            scaleButton.setIcon(icons.getIcon(67));
          }
          else {
            scaleButton.setIcon(icons.getIcon(66));
          }
        }
      });

      scaleButton.addFocusListener(new FocusAdapter() {
        public void focusGained(FocusEvent e) {
          scaleButton.setIcon(icons.getIcon(68));
        }

        public void focusLost(FocusEvent e) {
          if (scaleToggled) {
            scaleButton.setIcon(icons.getIcon(67));
          }
          else {
            scaleButton.setIcon(icons.getIcon(66));
          }
        }
      });
    }
    return scaleButton;
  }

  /**
   * Enabled from creation and the only display toggle with a disabled icon. Its hover icon 72 is
   * also its pressed icon, while its resting icon when toggled is 71.
   */
  private JToggleButton getTrueColourButton() {
    if (trueColourButton == null) {
      trueColourButton = new JToggleButton();
      trueColourButton.setToolTipText(Messages.getString("ToolBar.TrueColourEnableButtonTooltip"));
      trueColourButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.DepthButtonAccessibleName"));
      trueColourButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.DepthButtonAccessibleDesc"));

      trueColourButton.setBorder(toggleBorder);
      trueColourButton.setOpaque(false);
      trueColourButton.setIcon(this.icons.getIcon(70));
      trueColourButton.setPressedIcon(this.icons.getIcon(72));
      trueColourButton.setDisabledIcon(this.icons.getIcon(69));
      
      trueColourButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          SessionModel.INSTANCE.resetFocus();
          // Asks for the opposite of trueColourToggled; the icon and flag change only when
          // setTrueColourButtonStatus is called.
          SessionModel.INSTANCE.changeTrueColour(!trueColourToggled);
        }
      });

      trueColourButton.addMouseListener(new MouseAdapter() {
        public void mouseEntered(MouseEvent e) {
          trueColourButton.setIcon(icons.getIcon(72));
        }

        public void mouseExited(MouseEvent e) {
          if (trueColourToggled) {
            trueColourButton.setIcon(icons.getIcon(71));
          }
          else {
            trueColourButton.setIcon(icons.getIcon(70));
          }

        }
      });

      trueColourButton.addFocusListener(new FocusAdapter() {
        public void focusGained(FocusEvent e) {
          trueColourButton.setIcon(icons.getIcon(72));
        }

        public void focusLost(FocusEvent e) {
          if (trueColourToggled) {
            trueColourButton.setIcon(icons.getIcon(71));
          }
          else {
            trueColourButton.setIcon(icons.getIcon(70));
          }
        }
      });
    }
    return trueColourButton;
  }

  /**
   * Enabled from creation and backed by the menu that the constructor builds, so this popup works
   * without any setter call.
   */
  private JButton getSettingsButton() {
    if (settingsButton == null) {
      settingsButton = new JButton();
      settingsButton.setToolTipText(Messages.getString("RemoteViewPanel.ConfigButtonTooltip"));
      settingsButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.ConfigButtonAccessibleName"));
      settingsButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.ConfigButtonAccessibleDesc"));

      settingsButton.setBorder(emptyBorder);
      settingsButton.setOpaque(false);
      settingsButton.setIcon(this.icons.getIcon(74));
      settingsButton.setPressedIcon(this.icons.getIcon(76));
      settingsButton.setDisabledIcon(this.icons.getIcon(73));

      settingsButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            if (settingsMenu == null || settingsMenu.getSettingsMenu() == null) {
              return;
            }

            if (tb.getOrientation() == JToolBar.VERTICAL) {
              settingsMenu.getSettingsMenu().show(settingsButton, settingsButton.getWidth() + 26, 0);
            }
            else {
              settingsMenu.getSettingsMenu().show(settingsButton, 0, settingsButton.getHeight() + 2);
            }
          }

      });

      settingsButton.addMouseListener(new MouseAdapter() {
        public void mouseEntered(MouseEvent e) {
          settingsButton.setIcon(icons.getIcon(75));
        }

        public void mouseExited(MouseEvent e) {
          settingsButton.setIcon(icons.getIcon(74));
        }
      });

      settingsButton.addFocusListener(new FocusAdapter() {
        public void focusGained(FocusEvent e) {
          settingsButton.setIcon(icons.getIcon(75));
        }

        public void focusLost(FocusEvent e) {
          settingsButton.setIcon(icons.getIcon(74));
        }
      });
    }
    return settingsButton;
  }

  /**
   * Enabled from creation, but it shows nothing until setHelpMenu provides a menu whose
   * getHelpMenu returns a value.
   */
  private JButton getHelpButton() {
    if (helpButton == null) {
      helpButton = new JButton();
      helpButton.setToolTipText(Messages.getString("RemoteViewPanel.HelpButtonTooltip"));
      helpButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.HelpButtonAccessibleName"));
      helpButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.HelpButtonAccessibleDesc"));

      helpButton.setBorder(emptyBorder);
      helpButton.setOpaque(false);
      helpButton.setIcon(this.icons.getIcon(78));
      helpButton.setDisabledIcon(this.icons.getIcon(77));   
      helpButton.setPressedIcon(this.icons.getIcon(80));

      helpButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            if (helpMenu == null || helpMenu.getHelpMenu() == null) {
              return;
            }

            if (tb.getOrientation() == JToolBar.VERTICAL) {
              helpMenu.getHelpMenu().show(helpButton, helpButton.getWidth() + 26, 0);
            }
            else {
              helpMenu.getHelpMenu().show(helpButton, 0, helpButton.getHeight() + 2);
            }
          }

      });

      helpButton.addMouseListener(new MouseAdapter() {
        public void mouseEntered(MouseEvent e) {
          helpButton.setIcon(icons.getIcon(79));
        }

        public void mouseExited(MouseEvent e) {
          helpButton.setIcon(icons.getIcon(78));
        }
      });

      helpButton.addFocusListener(new FocusAdapter() {
        public void focusGained(FocusEvent e) {
          helpButton.setIcon(icons.getIcon(79));
        }

        public void focusLost(FocusEvent e) {
          helpButton.setIcon(icons.getIcon(78));
        }
      });
    }
    return helpButton;
  }

  /**
   * Returns silently if the button has not been built. state true switches to the disconnect icon,
   * pressed icon and tooltip, and sets connectedToggled so later hover and exit events keep using
   * that set; false restores the connect set.
   */
  public void setConnectButtonStatus(boolean enabled, boolean state) {
    if (connectButton == null) {
      return;
    }

    connectButton.setEnabled(enabled);
    
    if (state) {
      // we can disconnect
      connectedToggled = true;
      connectButton.setIcon(this.icons.getIcon(9));
      connectButton.setPressedIcon(this.icons.getIcon(12));
      connectButton.setToolTipText(Messages.getString("ToolBar.DisconnectButtonTooltip"));
    }
    else {
      // we can connect
      connectedToggled = false;
      connectButton.setIcon(this.icons.getIcon(13));
      connectButton.setPressedIcon(this.icons.getIcon(16));
      connectButton.setToolTipText(Messages.getString("ToolBar.ConnectButtonTooltip"));
    }
  }

  /**
   * Three inputs combine: enabled sets clickability; state sets the selection, inputToggled, the
   * normal icon and the tooltip; disabled then overrides the icon. Example: state true and
   * disabled true give the InputDisable tooltip and a selected button, but icon 21 and pressed
   * icon 23 instead of 20.
   */
  public void setInputButtonStatus(boolean enabled, boolean state, boolean disabled) {
    if (inputButton == null) {
      return;
    }

    inputButton.setEnabled(enabled);
    inputButton.setSelected(state);

    if (state) {
      inputToggled = true;
      inputButton.setIcon(this.icons.getIcon(20));
      inputButton.setToolTipText(Messages.getString("ToolBar.InputDisableButtonTooltip"));
    }
    else {
      inputToggled = false;
      inputButton.setIcon(this.icons.getIcon(18));
      inputButton.setToolTipText(Messages.getString("ToolBar.InputEnableButtonTooltip"));
    }
    
    // Runs after the state branch so the blocked icon replaces whichever icon was just set; the
    // unblocked branch leaves the normal icon as the state branch set it and only restores pressed
    // icon 20.
    if (disabled) {
      inputBlocked = true;
      inputButton.setIcon(this.icons.getIcon(21));
      inputButton.setPressedIcon(this.icons.getIcon(23));
    }
    else {
      inputBlocked = false;
      inputButton.setPressedIcon(this.icons.getIcon(20));
    }
  }

  /**
   * The single-flag status setters only change whether the button is enabled, and they return
   * quietly if the button was never built.
   */
  public void setActionsButtonStatus(boolean state) {
    if (actionButton == null) {
      return;
    }
    actionButton.setEnabled(state);
  }

  public void setChatButtonStatus(boolean state) {
    if (chatButton == null) {
      return;
    }

    chatButton.setEnabled(state);
  }

  public void setSysInfoButtonStatus(boolean state) {
    if (systemInfoButton == null) {
      return;
    }
    
    systemInfoButton.setEnabled(state);
  }

  public void setTransferFileButtonStatus(boolean state) {
    if (transferFileButton == null) {
      return;
    }
    
    transferFileButton.setEnabled(state);
  }

  public void setTransferClipboardButtonStatus(boolean state) {
    if (transferClipboardButton == null) {
      return;
    }

    transferClipboardButton.setEnabled(state);
  }
  
  public void setToolsButtonStatus(boolean state) {
    if (toolsButton == null) {
      return;
    }
    
    toolsButton.setEnabled(state);
  }

  /**
   * Enable or disable the auto scroll button on the ToolBar.
   * 
   * @param enabled
   *          if true, enables; if false disables
   * @param toggle
   *          set the button state toggled or not
   */
  public void setAutoScrollButtonStatus(boolean enabled, boolean toggle) {
    if (scrollButton == null) {
      return;
    }

    scrollButton.setEnabled(enabled);
    // setSelected brings the toggle's selection in line with scrollToggled, overriding any flip a
    // click made.
    scrollButton.setSelected(toggle);

    if (toggle) {
      scrollToggled = true;
      scrollButton.setIcon(this.icons.getIcon(63));
      scrollButton.setToolTipText(Messages.getString("ToolBar.ScrollingDisableButtonTooltip"));
    }
    else {
      scrollToggled = false;
      scrollButton.setIcon(this.icons.getIcon(62));
      scrollButton.setToolTipText(Messages.getString("ToolBar.ScrollingEnableButtonTooltip"));
    }
  }

  /**
   * Enable or disable the record button on the ToolBar.
   * 
   * @param enabled
   *          if true, enables; if false disables
   * @param toggle
   *          set the button state toggled or not
   */
  public void setRecordButtonStatus(boolean enabled, boolean toggle) {
    if (recordButton == null) {
      return;
    }
    
    recordButton.setEnabled(enabled);
    
    // Stored before the icons are swapped; the hover and focus handlers read it to choose 50 and
    // 48 when on, or 46 and 44 when off.
    recordActive = toggle;

    if (toggle) {
      recordButton.setPressedIcon(this.icons.getIcon(51));
      recordButton.setIcon(this.icons.getIcon(48));
      recordButton.setToolTipText(Messages.getString("ToolBar.RecordingOnTooltip"));
    }
    else {
      recordButton.setPressedIcon(this.icons.getIcon(47));
      recordButton.setIcon(this.icons.getIcon(44));
      recordButton.setToolTipText(Messages.getString("ToolBar.RecordingOffTooltip"));
    }
  }

  /**
   * Enable or disable the scale button on the ToolBar.
   * 
   * @param enabled
   *          if true, enables; if false disables
   * @param toggle
   *          set the button state toggled or not
   */
  public void setScaleButtonStatus(boolean enabled, boolean toggle) {
    if (scaleButton == null) {
      return;
    }
    
    scaleButton.setEnabled(enabled);
    // Keeps the selection, scaleToggled, the icon and the tooltip in step, in the same way as the
    // auto-scroll setter.
    scaleButton.setSelected(toggle);

    if (toggle) {
      scaleToggled = true;
      scaleButton.setIcon(this.icons.getIcon(67));
      scaleButton.setToolTipText(Messages.getString("ToolBar.ScaleDisableButtonTooltip"));
    }
    else {
      scaleToggled = false;
      scaleButton.setIcon(this.icons.getIcon(66));   
      scaleButton.setToolTipText(Messages.getString("ToolBar.ScaleEnableButtonTooltip"));
    }
  }

  /**
   * Enable or disable the true colour button on the ToolBar.
   * 
   * @param enabled
   *          if true, enables; if false disables
   * @param toggle
   *          set the button state toggled or not
   */
  public void setTrueColourButtonStatus(boolean enabled, boolean toggle) {
    if (trueColourButton == null) {
      return;
    }
    
    trueColourButton.setEnabled(enabled);
    // The selection follows toggle here too, so a click's own flip is undone on the next status
    // update.
    trueColourButton.setSelected(toggle);
    
    if (toggle) {
      trueColourToggled = true;
      trueColourButton.setIcon(this.icons.getIcon(71));
      trueColourButton.setToolTipText(Messages.getString("ToolBar.TrueColourDisableButtonTooltip"));
    }
    else {
      trueColourToggled = false;
      trueColourButton.setIcon(this.icons.getIcon(70));
      trueColourButton.setToolTipText(Messages.getString("ToolBar.TrueColourEnableButtonTooltip"));
    }
  }

  /**
   * Disabling leaves the existing items in place; only a call with enabled true rebuilds the list.
   * When enabled is true, modes is read directly, so it must not be null.
   */
  public void setSessionModesCombo(boolean enabled, boolean modes[]) {
    if (sessionModesCombo == null) {
      return;
    }

    sessionModesCombo.setEnabled(enabled);

    if (enabled != true) {
      return;
    }

    SessionModeItem smItem;

    // Suppresses the action events the rebuild can fire, such as the one raised when the first
    // item added to an empty combo becomes selected; without this they would reach SessionModel as
    // mode requests.
    ignoreComboEvents = true;
    sessionModesCombo.removeAllItems();

    // Each true entry becomes one item carrying its array index as the mode id, labelled by
    // SessionModel for that index, and at most the first eight entries are read. Example: ten
    // entries all true give ids 0 to 7; {false, true, true} gives ids 1 and 2.
    for (int i = 0, max = ((modes.length < 8) ? modes.length : 8); i < max; i++) {
      if (modes[i]) {
        smItem = new SessionModeItem();
        smItem.setSessionModeId(i);
        smItem.setLabel(SessionModel.getSessionModeLabel(i));
        sessionModesCombo.addItem(smItem);
      }
    }

    ignoreComboEvents = false;
  }

  /**
   * Finds the item whose mode id equals mode, selects it with events suppressed and records its
   * combo index in selectedMode. If no item has that id, neither the selection nor selectedMode
   * changes.
   */
  public void setSelectedSessionMode(int mode) {
    SessionModeItem smItem;

    for (int i = 0; i < sessionModesCombo.getItemCount(); i++) {
      smItem = (SessionModeItem) sessionModesCombo.getItemAt(i);

      if (smItem.getSessionModeId() == mode) {
        ignoreComboEvents = true;
        sessionModesCombo.setSelectedIndex(i);
        selectedMode = sessionModesCombo.getSelectedIndex();
        ignoreComboEvents = false;
        break;
      }
    }
  }

  /**
   * The menu setters only store the reference. Passing null turns the matching popup off again,
   * because each click handler checks for null on every click.
   */
  public void setActionsMenu(TargetActionsMenu actionsMenu) {
	  this.actionsMenu = actionsMenu;
  }
  
  public void setToolsMenu(ControllerToolsMenu toolsMenu) {
    this.toolsMenu = toolsMenu;
  }

  public void setClipboardMenu(ClipboardTransferMenu clipboardMenu) {
    this.clipboardMenu = clipboardMenu;
  }
  
  public void setFileMenu(FileTransferMenu fileMenu) {
	  this.fileMenu = fileMenu;
  }
  
  public void setSettingsMenu(SettingsMenu settingsMenu) {
    this.settingsMenu = settingsMenu;
  }

  public void setHelpMenu(HelpMenu helpMenu) {
    this.helpMenu = helpMenu;
  }

  /**
   * Enable/disable the session modes combo box.
   *
   * @param state true to enable; false to disable.
   */
  public void setSessionModesComboEnabled(boolean state) {
    // The *Enabled setters, unlike the *Status ones, use the field directly, and it is set once
    // the constructor's initialise call has run. They change only clickability, leaving toggle
    // flags, icons and tooltips as they were.
    this.sessionModesCombo.setEnabled(state);
  }

  /**
   * Enable/disable the input button.
   *
   * @param state true to enable; false to disable.
   */
  public void setInputEnabled(boolean state) {
	  this.inputButton.setEnabled(state);
  }

  /**
   * Enable/disable the actions button.
   *
   * @param state true to enable; false to disable.
   */
  public void setActionsEnabled(boolean state) {
	  this.actionButton.setEnabled(state);
  }

  /**
   * Enable/disable the system info button.
   *
   * @param state true to enable; false to disable.
   */
  public void setSysInfoEnaled(boolean state) {
	  this.systemInfoButton.setEnabled(state);
  }

  /**
   * Enable/disable the chat button.
   *
   * @param state true to enable; false to disable.
   */
  public void setChatEnabled(boolean state) {
	  this.chatButton.setEnabled(state);
  }

  /**
   * Enable/disable the tools button.
   *
   * @param state true to enable; false to disable.
   */
  public void setToolsEnabled(boolean state) {
	  this.toolsButton.setEnabled(state);
  }

  /**
   * Enable/disable the file transfer button.
   *
   * @param state true to enable; false to disable.
   */
  public void setFileTransferEnabled(boolean state) {
	  this.transferFileButton.setEnabled(state);
  }

  /**
   * Enable/disable the clipboard transfer button.
   *
   * @param state true to enable; false to disable.
   */
  public void setClipboardTransferEnabled(boolean state) {
	  this.transferClipboardButton.setEnabled(state);
  }

  /**
   * Enable/disable the auto scroll button.
   *
   * @param state true to enable; false to disable.
   */
  public void setAutoScrollEnabled(boolean state) {
	  this.scrollButton.setEnabled(state);
  }

  /**
   * Enable/disable the scale button.
   *
   * @param state true to enable; false to disable.
   */
  public void setScaleEnabled(boolean state) {
	  this.scaleButton.setEnabled(state);
  }

  /**
   * Enable/disable the true colour button.
   *
   * @param state true to enable; false to disable.
   */
  public void setTrueColourEnabled(boolean state) {
	  this.trueColourButton.setEnabled(state);
  }

  /**
   * Enable/disable the record button.
   *
   * @param state true to enable; false to disable.
   */
  public void	setRecordEnabled(boolean state) {
	  // Changes only clickability: recordActive and the record icons stay as setRecordButtonStatus
	  // left them, and disabled icon 45 shows while the button is off.
	  this.recordButton.setEnabled(state);
  }

  /**
   * Enable/disable the collaboration button.
   *
   * @param state true to enable; false to disable.
   */
  public void setCollaborationEnabled(boolean state) {
	  this.collaborationButton.setEnabled(state);
  }

  /**
   * Enable/disable the settings button.
   *
   * @param state true to enable; false to disable.
   */
  public void setSettingsButtonStatus(boolean state) {
	  // Behaves like the *Enabled setters rather than the *Status ones: no null check and no
	  // change to icons or tooltip.
	  this.settingsButton.setEnabled(state);
  }
}
