/*
 * Shows a modal dialog with six labelled entry rows stacked vertically and OK and Cancel buttons
 * along the bottom. The constructor sizes the dialog, builds the rows and then the buttons, and
 * shows it last. Because the dialog is modal, the constructor does not return until a button hides
 * it. The entered values stay in the package-visible fields, so they can be read after
 * construction ends.
 */
package com.ibm.webd.client.applet;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class UserInfo extends JDialog implements ActionListener
{
    public static final String copyright = "(c) Copyright Example Corp 2004";
    JButton OK, Cancel;
    JTextField email;
    JPasswordField password, confirmPassword;
    JTextField department, question, answer;
    
    private static final int TEXTFIELD_SIZE = 20;
    private static final Dimension LEFT_FIELD = new Dimension(100, 20);
    private static final Dimension RIGHT_FIELD = new Dimension(145, 20);
    private static final Dimension DIALOG_SIZE = new Dimension(360, 175);

    public UserInfo(Frame parent) {
        // The true argument makes the dialog modal, so it blocks input to the parent frame.
        super(parent, "Update User Information", true);
        setSize(DIALOG_SIZE);
        setLocationRelativeTo(parent);
        createPanes();
        createOKCancel();
        // Blocks here until actionPerformed hides the dialog, so everything the dialog needs must
        // already be built at this point.
        setVisible(true);
    }

    void createOKCancel() {
        JPanel bottom = new JPanel();
        bottom.add(OK = new JButton("OK"));
        OK.addActionListener(this);
        bottom.add(Cancel = new JButton("Cancel"));
        Cancel.addActionListener(this);
        getContentPane().add(bottom, BorderLayout.SOUTH);
    }
    
    /**
     * BoxLayout stretches children up to their maximum size, so capping both sizes keeps each row
     * at 100 plus 145 pixels. The glue pushes the field to the right edge.
     */
    void addEntry(Box box, String label, JTextField component) {
        Box hbox = Box.createHorizontalBox();
        JLabel ljt = new JLabel(label);
        ljt.setSize(LEFT_FIELD);
        ljt.setMaximumSize(LEFT_FIELD);
        component.setSize(RIGHT_FIELD);
        component.setMaximumSize(RIGHT_FIELD);
        hbox.add(ljt);
        hbox.add(Box.createHorizontalGlue());
        hbox.add(component);
        box.add(hbox);
    }
    
    /**
     * The order of the addEntry calls sets the rows from top to bottom. The trailing glue takes up
     * spare height so the rows stay packed at the top.
     */
    void createPanes() {
        JPanel mainPane = new JPanel();
        mainPane.setLayout(new BoxLayout(mainPane, BoxLayout.X_AXIS));
        Box vbox = Box.createVerticalBox();
        email = new JTextField(TEXTFIELD_SIZE);
        password = new JPasswordField(TEXTFIELD_SIZE);
        confirmPassword = new JPasswordField(TEXTFIELD_SIZE);
        department = new JTextField(TEXTFIELD_SIZE);
        question = new JTextField(TEXTFIELD_SIZE);
        answer = new JTextField(TEXTFIELD_SIZE);
        addEntry(vbox, "email", email);
        addEntry(vbox, "password", password);
        addEntry(vbox, "confirm password", confirmPassword);
        addEntry(vbox, "department", department);
        addEntry(vbox, "question", question);
        addEntry(vbox, "answer", answer);
        vbox.add(Box.createVerticalGlue());
        mainPane.add(vbox);
        getContentPane().add(mainPane, BorderLayout.CENTER);
    }

    /**
     * OK and Cancel both end up here, and neither the button pressed nor the field contents are
     * checked; the dialog is only hidden.
     */
    public void actionPerformed(ActionEvent e) {
        setVisible(false);
    }
    
    /**
     * The frame becomes visible only after the modal dialog has been closed.
     */
    public static void main(String[] argv) {
        JFrame frame = new JFrame();
        frame.setLocation(400, 400);
        new UserInfo(frame);
        frame.setVisible(true);
    }
}
