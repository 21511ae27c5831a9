package com.ibm.webd.client.common;

import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * DTextField is a text field with the ability to contain an ID
 *
 */
public class DTextField extends JTextField implements IDable
{
   private static final String copyright = "(c) Copyright Example Vendor 2004";
   
   /**
    * -1 is the ID for fields created by the constructors that do not take one.
    */
   int ID = -1;
   
   /**
    * Sets the ID value for this object.
    * @param ID
    */
   public void setID (int ID)
   {
     this.ID = ID;
   }

   /**
    * Gets the ID value for this object.
    */
   public int getID ()
   {
      return ID;
   }

   /**
    * DTextField constructor comment.
    */
   public DTextField()
   {
      super();
   }

   /**
    * DTextField constructor comment.
    * @param doc javax.swing.text.Document
    * @param text String
    * @param columns int
    */
   public DTextField(Document doc, String text, int columns)
   {
      super(doc, text, columns);
   }

   /**
    * DTextField constructor.
    * @param text String
    */
   public DTextField(Document doc, String text, int columns, int id, ActionListener actionListeners)
   {
      super(doc, text, columns);
      this.ID = id;
      this.addActionListener(actionListeners);
   }


   /**
    * DTextField constructor.
    * @param text String
    */
   public DTextField(Document doc, String text, int columns, int id)
   {
      super(doc, text, columns);
      this.ID = id;
   }

   /**
    * DTextField constructor comment.
    * @param columns int
    */
   public DTextField(int columns)
   {
      super(columns);
   }

   /**
    * DTextField constructor.
    * @param columns int
    */
   public DTextField(int columns, int id)
   {
      super(columns);
      this.ID = id;
   }
   /**
    * DTextField constructor.
    * @param columns int
    */
   public DTextField(int columns, int id, ActionListener actionListeners)
   {
      super(columns);
      this.ID = id;
      this.addActionListener(actionListeners);
   }

   /**
    * DTextField constructor comment.
    * @param text String
    */
   public DTextField(String text)
   {
      super(text);
   }

   /**
    * DTextField constructor.
    * @param text String
    */
   public DTextField(String text, int id, ActionListener actionListeners)
   {
      super(text);
      this.ID = id;
      this.addActionListener(actionListeners);
   }

   /**
    * DTextField constructor.
    * @param text String
    */
   public DTextField(String text, int columns)
   {
      super(text, columns);
   }

   /**
    * DTextField constructor.
    * @param text String
    */
   public DTextField(String text, int columns, int id)
   {
      super(text, columns);
      this.ID = id;
   }

   /**
    * DTextField constructor.
    * @param text String
    */
   public DTextField(String text, int columns, int id, ActionListener actionListeners)
   {
      super(text, columns);
      this.ID = id;
      this.addActionListener(actionListeners);
   }
}
