/*
 * Shows a modal dialog that collects a server address, user ID and password, then signs in,
 * creates a user or changes a password, depending on its mode. The mode in dialogType decides
 * which fields and buttons createCenter and createSouth build. initialize rebuilds the content
 * whenever a button switches the mode, so the mode must be set before initialize and pack are
 * called. authenticate checks the fields and stores them in the host, port, userid and password
 * fields, then calls doLogin to send the request; it hides the dialog only on success, after which
 * callers read the results through the getters. In change-password mode, rules fetched from the
 * server go into a PasswordConstraints, which must accept the new password before it is sent.
 */
package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.Config;
import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.Field;
import com.ibm.webd.client.common.GUIValues;
import com.ibm.webd.client.common.RegistrationXML;
import com.ibm.webd.client.common.Request;
import com.ibm.webd.server.common.Encrypt;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.accessibility.AccessibleRelation;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The constructor creates the dialog as modal, so setVisible(true) blocks the caller until
 * authenticate hides it on success or a button ends the process.
 */
public class LoginBean extends JDialog
{
  public final static String copyright = 
      "(c) Copyright Sample Software Co. 2004";
  
  /**
   * Text field used for the server address; it keeps its owning dialog and reports itself
   * focusable in every case.
   */
  private final static class NoFocusTextField extends JTextField
  {
    public final static String copyright = 
      "(c) Copyright Sample Software Co. 2004";
    
    private final LoginBean owner;
    
    NoFocusTextField(final LoginBean owner, final String s)
    {
      super(s);
      
      this.owner = owner;
    }
    
    public final boolean isFocusable()
    {
      return true;
    }
  }
  
  /**
   * Registered on the host and user fields, so the OK button's enabled state follows their
   * contents on every insert and removal; attribute-only changes cannot change the text length and
   * are ignored.
   */
  private final class MyDocumentListener implements DocumentListener
  {
    public final static String copyright = 
      "(c) Copyright Sample Software Co. 2004";
    
    public final void changedUpdate(final DocumentEvent de)
    {
    }
    
    public final void insertUpdate(final DocumentEvent de)
    {
      enableOkButton();
    }
    
    public final void removeUpdate(final DocumentEvent de)
    {
      enableOkButton();
    }
  }
  
  private class ButtonActions implements ActionListener
  {
    public final static String copyright =
      "(c) Copyright Sample Software Co. 2004";

    /**
     * Compares the event source by reference against the button fields; initialize replaces those
     * fields on each mode switch, so the comparison is always against the current set.
     */
    public final void actionPerformed(final ActionEvent ae)
    {
      final JButton JButton = (JButton)ae.getSource();
      
      if (JButton == okButton)
        authenticate();
      else if (JButton == newButton)
      {        
        // The parent is the first java.awt.Dialog found walking up from the clicked button, which
        // is this LoginBean; the Class object is resolved once and cached in dialogClass.
        final RegistrationDialog newUser = new RegistrationDialog(
          (Dialog)SwingUtilities.getAncestorOfClass(
          (dialogClass == null)?(dialogClass = classForName(
          "java.awt.Dialog")):dialogClass, JButton));
        
        // The registration dialog is shown only when its table could be filled, but the checks
        // below run either way.
        if (newUser.populateTable())
        {
          // now pop up the dialog to collect the information
          newUser.setVisible(true);
        }
          
        if (newUser.cancelPressed())
        {
          return;
        }
        
        // A null user ID after a non-cancelled registration switches this dialog to create-user
        // mode, so ID, password, confirmation and e-mail are entered here; a non-null ID becomes
        // the result and the dialog closes without password being assigned here.
        if (newUser.getUserID() == null)
        {
          // change the authenticate dialog
          dialogType = CREATEUSERID;
          initialize();
          pack();
        }
        else
        {
          userid = newUser.getUserID();
          ((Dialog)SwingUtilities.getAncestorOfClass((dialogClass == null)?
            (dialogClass = classForName("java.awt.Dialog")):
            dialogClass, JButton)).setVisible(false);
        }
      }
      else if (JButton == changepwButton)
      {
        // The layout switches before the rules request, so the change-password fields appear even
        // when the fetch fails; in that case constraints keeps its earlier value, and if that was
        // null no rules are enforced.
        dialogType = CHANGEPASSWORD;
        initialize();
        pack();
        
        ArrayList items = Request.getInstance().sendRegisterUser(
          "formState=0");
        
        if (Request.getInstance().toString(items).startsWith("<error>"))
        {
          return;
        }
        
        // Collect the password rules from the registration fields.
        final Iterator iterator = RegistrationXML.createObjList(items).iterator();
        // Only fields whose names contain "password." are kept, keyed by name with their values,
        // e.g. password.min.length, which is the form PasswordConstraints reads.
        final Map map = new HashMap();
        
        while (iterator.hasNext())
        {
          final Field field = (Field)iterator.next();
        
          if (field.getName().indexOf("password.") >= 0)
            map.put(field.getName(), field.getValue());
        }
        
        constraints = new PasswordConstraints(map);
      }
      else if (JButton == rulesButton)
      {
        // The rules button shows information only once a rules request has produced constraints;
        // before that it does nothing.
        if (constraints != null)
          constraints.alertUser(JButton.getParent(), false);
      }
      else if (JButton == exitButton)
        System.exit(0);
    }
  }

  /**
   * Dialog modes: plain login, creating a user ID and changing a password; each selects different
   * fields in createCenter, buttons in createSouth and a different request in doLogin.
   */
  private final static int DIALOG = 0;
  private final static int CREATEUSERID = 1;
  private final static int CHANGEPASSWORD = 2;

  // Primary configurable things
  private String hostName  = "localhost";
  private String protocol  = "http";
  /**
   * -1 means no explicit port: createCenter leaves the port out of the server text, and
   * authenticate resets the value to -1 when the entered address has no colon.
   */
  private int    portNum   = -1;
  private String userid    = null;
  private String password  = null;
  private boolean isApp    = false;
  private int    dialogType= DIALOG;

  // Constraints on password
  private PasswordConstraints constraints;
  
  
  // Our Swing components
  private JPasswordField passwordField;
  private JTextField hostTextField, userTextField;
  private JButton okButton;
  private JButton exitButton;
  private JButton newButton;
  private JButton changepwButton;
  
  private JTextField     emailTextField;
  private JPasswordField rePasswordField;
  private JPasswordField newPasswordField;
  private JButton        rulesButton;

  /**
   * The protocol, host and port passed in only fill the server field; authenticate replaces them
   * with whatever the user leaves in that field.
   */
  public LoginBean(final Frame frame, final boolean isApp,
    final String protocol, final String hostName, final int port)
  {
    super(frame, DMessages.getString("login_title"), true);

    this.protocol = protocol;
    this.hostName = hostName;
    portNum          = port;
    this.isApp    = isApp;
    dialogType    = DIALOG;

    initialize();
    pack();

    // center on the screen
    final Dimension d  = getToolkit().getScreenSize();
    final Rectangle  r = getBounds();
    setLocation((d.width - r.width) / 2, (d.height - r.height) / 2);
  }

  public final String getProtocol()
  {
    return protocol;
  }


  public final String getHostName()
  {
    return hostName;
  }


  public final int getPort()
  {
    return portNum;
  }


  public final String getUserid()
  {
    return userid;
  }


  public final String getPassword()
  {
    return password;
  }

  public void initialize()
  {
    setResizable(false);
    // The constructor's call runs in DIALOG mode on an empty pane; later calls come from mode
    // switches, so the old components are removed first, and any text typed into the old fields is
    // lost with them.
    if (dialogType != DIALOG)
    {
      getContentPane().removeAll();
    }

    getContentPane().setBackground(GUIValues.DIALOG_BG);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add("Center", createCenter());
    getContentPane().add("South", createSouth());
    getContentPane().add("North", GUIValues.getDialogBanner());
    // Closing the window ends the whole process, the same as the exit button, rather than just
    // hiding the dialog.
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        System.exit(0);
      }
    });
  }


  private void authenticate()
  {
    String tmp = hostTextField.getText().trim().toLowerCase();

    if (tmp.length() <= 0)
    {
      JOptionPane.showMessageDialog(this, DMessages.getString("nameerror2"), 
      DMessages.getString("hosterror"), JOptionPane.ERROR_MESSAGE);

      return;
    }

    if (tmp.startsWith("http://"))
    {
      protocol = "http";
      tmp       = tmp.substring(7);
    }
    else if (tmp.startsWith("https://"))
    {
      protocol = "https";
      tmp       = tmp.substring(8);
    }

    final int idx = tmp.indexOf(':');
    // A leading colon leaves the host empty and fails the next check, so below this point idx > 0
    // exactly when a port was typed.
    hostName    = (idx < 0) ? tmp : tmp.substring(0, idx);
    hostName    = hostName.trim();

    if (hostName.length() <= 0)
    {
      JOptionPane.showMessageDialog(this, DMessages.getString("nameerror"), 
      DMessages.getString("hosterror"), JOptionPane.ERROR_MESSAGE);

      return;
    }

    if (idx > 0)
    {
      final String tmp2 = tmp.substring(idx + 1).trim();

      if (tmp2.length() <= 0)
      {
        JOptionPane.showMessageDialog(this, DMessages.getString("porterror"), 
        DMessages.getString("hosterror"),
              JOptionPane.ERROR_MESSAGE);

        return;
      }

      // see if it's numeric or not

      try
      {
        // Port text that is not a number, such as 80a, is reported with porterror2; zero passes
        // the negative check below.
        portNum = Integer.parseInt(tmp2);
      }
      catch (NumberFormatException nfe)
      {
        JOptionPane.showMessageDialog(this, DMessages.getString("porterror2"), 
        DMessages.getString("hosterror"), JOptionPane.ERROR_MESSAGE);

        return;
      }

      if (portNum < 0)
      {
        JOptionPane.showMessageDialog(this, DMessages.getString("porterror3"), 
        DMessages.getString("hosterror"), JOptionPane.ERROR_MESSAGE);

        return;
      }
    }
    else
    {
      portNum = -1;
    }

    userid = userTextField.getText();
    // User IDs are trimmed and upper-cased, so "ab" and "AB" sign in as the same user.
    userid = userid.trim().toUpperCase();

    if (userid.length() <= 0)
    {
      JOptionPane.showMessageDialog(this, DMessages.getString("usererror"), 
        DMessages.getString("usererror"), JOptionPane.ERROR_MESSAGE);

      return;
    }

    password = String.valueOf(passwordField.getPassword());
    String string2 = null;
      
    if (dialogType == CREATEUSERID)
    {
      // A new user's password needs at least five characters; a four-character one is rejected
      // here, before any server call.
      if (password.length() <= 4)
      {
        JOptionPane.showMessageDialog(this, DMessages.getString("passwdlesslength"), 
          DMessages.getString("password_error"), JOptionPane.ERROR_MESSAGE);
        
        return;
      }
      
      if (!String.valueOf(rePasswordField.getPassword()).equals(password))
      {
        JOptionPane.showMessageDialog(this, DMessages.getString("passwdnotmatch"), 
          DMessages.getString("password_error"), JOptionPane.ERROR_MESSAGE);
        
        return;
      }
      
      string2 = emailTextField.getText().trim();
      
      if (string2.length() <= 0)
      {
        JOptionPane.showMessageDialog(this, DMessages.getString("email_empty"), 
          DMessages.getString("email_error"), JOptionPane.ERROR_MESSAGE);
        
        return;
      }
      
      tmp = doLogin(password, string2);
    }
    else if (dialogType == CHANGEPASSWORD)
    {
      final String newPassword = String.valueOf(newPasswordField.getPassword());
      
      if (!String.valueOf(rePasswordField.getPassword()).equals(newPassword))
      {
        JOptionPane.showMessageDialog(this, 
          DMessages.getString("newpasswdnotmatch"), 
          DMessages.getString("password_error"), JOptionPane.ERROR_MESSAGE);
        
        return;
      }
      
      // With no constraints, only the confirmation match is checked; otherwise the new password
      // must satisfy the server's rules and differ enough from the old password typed in the first
      // field.
      if (constraints == null || (
        constraints.isValidPassword(newPassword) && 
        constraints.isDifferentEnough(password, newPassword)))
        tmp = doLogin(password, newPassword);
      else
      {
        constraints.alertUser(this, true);
        return;
      }
    }
    else
    {
      tmp = doLogin(password);
    }

    // doLogin returns null on success and an error text otherwise; any error leaves the dialog
    // open so the user can correct the fields.
    if (tmp != null)
    {
      // Messages of up to 40 characters go in a plain option pane; longer ones are rendered as
      // HTML in a read-only 300 by 100 scroll pane.
      if (tmp.length() <= 40)
      {
        JOptionPane.showMessageDialog(this, tmp, 
          DMessages.getString("authError"), JOptionPane.ERROR_MESSAGE);
      }
      else
      {    
        //  the message is too long to show up on a JOptionPane
        
        final JEditorPane editorPane = new JEditorPane();
        
        editorPane.setContentType("text/html");
        editorPane.setText(tmp);
        editorPane.setEditable(false);
        
        final JScrollPane scrollPane = new JScrollPane(editorPane);
        
        scrollPane.setPreferredSize(new Dimension(300, 100));
        
        JOptionPane.showMessageDialog(this, scrollPane, 
          DMessages.getString("authError"), JOptionPane.ERROR_MESSAGE);
      }
      
      return;
    }

    // Hiding the modal dialog returns control to the code that showed it, which then reads the
    // getters.
    setVisible(false);
  }

  private final JPanel createCenter()
  {
    final MyDocumentListener listener = new MyDocumentListener();
    final JPanel panel = new JPanel(new GridBagLayout());
    final GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 0;
    // Labels go in column 0 and stack downward in the order they are added.
    gbc.gridy      = GridBagConstraints.RELATIVE;
    gbc.gridwidth  = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.EAST;

    // the server (host) field

    JLabel label = null;
    label = new JLabel(DMessages.getString("server_"));
    hostTextField = new NoFocusTextField(this, protocol + "://" + hostName + 
      ((portNum > 0) ? (":" + portNum) : ""));
    
    connectLabelToTextField(label, hostTextField);
    
    // The server row appears only for a local host name; the same test guards the field below, so
    // labels and fields stay aligned.
    if (hostName.equalsIgnoreCase("localhost") || hostName.equals("127.0.0.1"))
    {
      panel.add(label, gbc);
    }

    // Now do the user/password stuff
    
    label = new JLabel(DMessages.getString("user") + " : ");
    userTextField = new JTextField(20);
    connectLabelToTextField(label, userTextField);
    panel.add(label, gbc);
    
    label = new JLabel(DMessages.getString("password") + " : ");
    passwordField = new JPasswordField(20);
    connectLabelToTextField(label, passwordField);
    panel.add(label, gbc);
    
    if (dialogType == CREATEUSERID)
    {
      label           = new JLabel(DMessages.getString("confirm") + " : ");
      rePasswordField = new JPasswordField(20);
      connectLabelToTextField(label, rePasswordField);
      panel.add(label, gbc);
      
      label          = new JLabel(DMessages.getString("email") + " : ");
      emailTextField = new JTextField(20);
      connectLabelToTextField(label, emailTextField);
      panel.add(label, gbc);
    }
    else if (dialogType == CHANGEPASSWORD)
    {
      label           = new JLabel(DMessages.getString("newpasswd") + " : ");
      newPasswordField = new JPasswordField(20);
      connectLabelToTextField(label, newPasswordField);
      panel.add(label, gbc);
      
      label           = new JLabel(DMessages.getString("confirm") + " : ");
      rePasswordField = new JPasswordField(20);
      connectLabelToTextField(label, rePasswordField);
      panel.add(label, gbc);
    }

    // reset the gbc, so we can add in the text-fields and text-areas
    gbc.gridx               = 1;
    gbc.gridy               = 0;
    gbc.weightx             = 1;
    gbc.fill                = GridBagConstraints.HORIZONTAL;
    gbc.anchor              = GridBagConstraints.CENTER;

    // The server address can be edited only when running as an application.
    hostTextField.setEditable(isApp);
    hostTextField.getDocument().addDocumentListener(listener);
    
    if (hostName.equalsIgnoreCase("localhost") || hostName.equals("127.0.0.1"))
    {
      panel.add(hostTextField, gbc);
    }

    gbc.gridy = GridBagConstraints.RELATIVE;    
    // The password fields carry no listener, so OK is enabled as soon as the host and user text
    // are non-empty.
    userTextField.getDocument().addDocumentListener(listener);
    
    panel.add(userTextField, gbc);
    panel.add(passwordField, gbc);
    
    if (dialogType == CREATEUSERID)
    {
      panel.add(rePasswordField, gbc);
      panel.add(emailTextField, gbc);
    }
    else if (dialogType == CHANGEPASSWORD)
    {
      panel.add(newPasswordField, gbc);
      panel.add(rePasswordField, gbc);
    }

    return panel;
  }


  private final JPanel createSouth()
  {
    final ButtonActions actions = new ButtonActions();
    final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
    
    String buttonName = DMessages.getString("login");
    
    if (dialogType == CREATEUSERID)
      buttonName = DMessages.getString("create");
    else if (dialogType == CHANGEPASSWORD)
      buttonName = DMessages.getString("changepw");
    
    okButton = new JButton(buttonName);
    // Stays disabled until the document listener sees text in both the host and user fields; as
    // the default button, it is triggered by Enter.
    okButton.setEnabled(false);
    okButton.addActionListener(actions);
    getRootPane().setDefaultButton(okButton);
    buttonPanel.add(okButton);
    
    // The new-user and change-password buttons exist only in plain login mode with user management
    // enabled, so they cannot be pressed again from the other modes.
    if (dialogType == DIALOG && Config.getInstance().isUserMgmtEnabled())
    {
      newButton = new JButton(DMessages.getString("newuser"));
      newButton.addActionListener(actions);
      buttonPanel.add(newButton);
      
      changepwButton = new JButton(DMessages.getString("changepw"));
      changepwButton.addActionListener(actions);
      buttonPanel.add(changepwButton);
    }
    else if (dialogType == CHANGEPASSWORD)
    {
      rulesButton = new JButton(DMessages.getString("password_rules_button"));
      rulesButton.addActionListener(actions);
      buttonPanel.add(rulesButton);      
    }
    
    exitButton = new JButton(DMessages.getString("exitLogin"));
    exitButton.addActionListener(actions);
    buttonPanel.add(exitButton);

    return buttonPanel;
  }


  private final void enableOkButton()
  {
    // Only the raw length is tested, so a field holding only spaces enables OK, and authenticate
    // then rejects it after trimming.
    final String h = hostTextField.getText();
    final String u   = userTextField.getText();

    okButton.setEnabled(h.length() > 0 && u.length() > 0);
  }


  private String doLogin(final String pwd)
  {
    return doLogin(pwd, null);
  }
  
  
  private String doLogin(final String pwd, final String emailOrNewPwd)
  {
    // The parsed endpoint is written to the shared Config before the request is built.
    final Config config = Config.getInstance();
    config.setProtocol(protocol);
    config.setSvr(hostName);
    config.setPort(portNum);

    final Request request = new Request();
    ArrayList ret  = null;
    
    // Create mode sends the encrypted password with the e-mail as plain text, login sends only the
    // encrypted password, and change mode encrypts both the old and the new password.
    if (dialogType == CREATEUSERID)
    {      
      ret = request.sendNewUser(userid, Encrypt.encryptPasword(pwd), 
        emailOrNewPwd);
    }
    else if (dialogType == DIALOG)
    {
      ret = request.sendLogin(userid, Encrypt.encryptPasword(pwd));
    }
    else if (dialogType == CHANGEPASSWORD)
    {
      ret = request.sendChangePassword(userid, Encrypt.encryptPasword(pwd), 
        Encrypt.encryptPasword(emailOrNewPwd));
    }
    
    final String tmp = request.toString(ret);

    // Only a reply beginning with <error> is a failure; e.g. "<error> badpw </error>" yields
    // "badpw", which is looked up as a message key and kept as it is if the lookup throws.
    if (tmp.startsWith("<error>"))
    {
      String str1 = tmp.substring(tmp.indexOf("<error>") + 7, 
            tmp.indexOf("</error>")).trim();

      try
      {
        str1 = DMessages.getString(str1);
      }
      catch (Exception e)
      {  // just use the value
      }
      return str1; // return the errorstring
    }

    // Any reply that does not begin with <error> counts as success.
    return null;
  }
  
  //  This method is used to connect the label to the text field for the 
  //  screen reader
  private final void connectLabelToTextField(final JLabel label, 
    final JTextField textField)
  {
    // Relations are added in both directions: label-for on the label and labeled-by on the field.
    label.getAccessibleContext().getAccessibleRelationSet().add(
      new AccessibleRelation(AccessibleRelation.LABEL_FOR, textField));
    textField.getAccessibleContext().getAccessibleRelationSet().add(
      new AccessibleRelation(AccessibleRelation.LABELED_BY, label));
  }
  
  //  Lazily resolved class for java.awt.Dialog
  private static Class dialogClass;
  
  //  Loads a class by name, rethrowing a missing class as an error
  private final static Class classForName(final String s)
  {
    try
    {
      return Class.forName(s);
    }
    catch (ClassNotFoundException cnfe)
    {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
}
