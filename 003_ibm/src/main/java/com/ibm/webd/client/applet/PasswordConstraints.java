package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.DMessages;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * Represents constraints on passwords.
 */
public class PasswordConstraints 
{
  //  These are all BOOLEAN values
  private boolean check,
                  nonNumeric,
                  nonAlphaNumeric,
                  numeric;
  //  These are INT values
  private int minLength,
              maxLength,
              
              maxPreviousChars,
              maxSequentialChars;
  
  /**
   * Creates an instance of PasswordConstraints.
   * 
   * @param map A map containing the constraints.
   */
  PasswordConstraints(final Map map)
  {
    Object object = null;
      
    // A flag is on when its value starts with 't' or 'T', for example "true" or "T". A missing key
    // leaves it off.
    if ((object = map.get("password.check")) != null && 
      ((String)object).toLowerCase().charAt(0) == 't')
      setCheck(true);
      
    if ((object = map.get("password.must.have.non.numeric")) != null && 
      ((String)object).toLowerCase().charAt(0) == 't')
      setNonNumeric(true);
    
    if ((object = map.get("password.must.have.numeric")) != null && 
      ((String)object).toLowerCase().charAt(0) == 't')
      setNumeric(true);
    
    if ((object = map.get("password.must.have.non.alphanumeric")) != null && 
      ((String)object).toLowerCase().charAt(0) == 't')
      setNonAlphaNumeric(true);
    
    // Numeric limits are parsed as decimal. A non-numeric value throws NumberFormatException out
    // of the constructor. A missing key leaves the limit at 0.
    if ((object = map.get("password.min.length")) != null)
      setMinLength(Integer.parseInt((String)object));
    
    if ((object = map.get("password.max.length")) != null)
      setMaxLength(Integer.parseInt((String)object));
    
    if ((object = map.get("password.max.previous.chars")) != null)
      setMaxPreviousChars(Integer.parseInt((String)object));
      
    if ((object = map.get("password.max.matching.sequential.chars")) != null)
      setMaxSequentialChars(Integer.parseInt((String)object));
  }
  
  /**
   * Returns whether the user's password should follow this set of rules.
   * 
   * @return True if the password should follow the patterns.
   */
  public boolean requiresCheck()
  {
    return this.check;
  }
  
  /**
   * Sets whether the user's password should follow this set of rules.
   * 
   * @param flag True if the password must follow the rules, false 
   * otherwise.
   */
  private void setCheck(final boolean flag)
  {
    this.check = flag;
  }
  
  /**
   * Gets the maximum length of the password.
   * 
   * @return The maximum length of the password.
   */
  public int getMaxLength()
  {
    return this.maxLength;
  }
  
  /**
   * Sets the maximum length of the password.
   * 
   * @param maxLength The maximum length of the password.
   */
  private void setMaxLength(final int maxLength)
  {
    this.maxLength = maxLength;
  }
   
  /**
   * Gets the maximum number of consecutive characters the new password may 
   * share with the old password. 
   * 
   * @return The maximum number of shared consecutive characters; 0 or 1 
   * disables the check.
   */
  public int getMaxPreviousChars()
  { 
    return this.maxPreviousChars;
  }
  
  /**
   * Sets the maximum number of consecutive characters the new password may 
   * share with the old password. 
   * 
   * @param x The maximum number of shared consecutive characters; 0 or 1 
   * disables the check.
   */
  private void setMaxPreviousChars(final int x)
  {
    this.maxPreviousChars = x;
  }

  /**
   * Gets the minimum length of the password.
   * 
   * @return The minimum length of the password.
   */
  public int getMinLength()
  {
    return this.minLength;
  }
  
  /**
   * Sets the minimum length of the password.
   * 
   * @param minLength The minimum length of the password.
   */
  private void setMinLength(final int minLength)
  {
    this.minLength = minLength;
  }

  /**
   * Returns whether the password MUST contain a non-alphanumeric character.
   * 
   * @return True if the password must contain a non-alphanumeric character, 
   * false otherwise.
   */
  public boolean requiresNonAlphaNumeric()
  {
    return this.nonAlphaNumeric;
  }
  
  /**
   * Sets whether the password MUST contain a non-alphanumeric character.
   * 
   * @param flag True if the password must contain a non-alphanumeric 
   * character, false otherwise.
   */
  private void setNonAlphaNumeric(final boolean flag)
  {
    this.nonAlphaNumeric = flag;
  }
  
  /**
   * Returns whether the password MUST contain non-numeric characters (e.g. 
   * 'test123').
   * 
   * @return True if the password must CONTAIN non-numeric, false otherwise.
   */
  public boolean requiresNonNumeric()
  {
    return this.nonNumeric;
  }
  
  /**
   * Sets whether the password MUST contain non-numeric characters (e.g. 
   * 'test123').
   * 
   * @param flag True if the password must CONTAIN non-numeric, false otherwise.
   */
  private void setNonNumeric(final boolean flag)
  {
    this.nonNumeric = flag;
  }
  
  /**
   * Gets the maximum number of repeated sequential characters the password 
   * may contain.
   * 
   * @return The maximum repeated sequential characters (0 if no limit)
   */
  public int getMaxSequentialChars()
  {
    return this.maxSequentialChars;
  }
  
  /**
   * Sets the maximum number of repeated sequential characters the password 
   * may contain.
   * 
   * @param n The maximum repeated sequential characters (0 if no limit)
   */
  public void setMaxSequentialChars(final int n)
  {
    this.maxSequentialChars = n;
  }

  /**
   * Returns whether the password must contain at least one numeric 
   * character.
   * 
   * @return True if the password must contain a digit, false otherwise.
   */
  public boolean requiresNumeric()
  {
    return this.numeric;
  }
  
  /**
   * Sets whether the password must contain at least one numeric character.
   * 
   * @param flag True if the password must contain a digit, false otherwise.
   */
  public void setNumeric(final boolean flag)
  {
    this.numeric = flag;
  }
  
  /**
   * See if the password is following the rules.
   * 
   * @param password The new password.
   * @return True if it's a good password.
   */
  public boolean isValidPassword(final String password)
  {
    // When checking is off, every password is valid, and getDescription() returns null.
    if (!requiresCheck())
      return true;
    
    final char[] chars = password.toCharArray();
    
    // The length must lie between minLength and maxLength inclusive; a missing (0) maximum is no limit.
    if (chars.length < getMinLength() || (getMaxLength() > 0 && chars.length > getMaxLength()))
      return false;
    
    //  This password will be checked against various rules
    
    boolean nonNumericFound  = false,
            numericFound     = false,
            nonAlphaNumericFound = false;
    
    int maxSeqChars = 0;
    int seqChars    = 0;
    
    char lastChar = 0;
    
    for (int i = 0; i < chars.length; i++)
    {
      nonNumericFound |= !Character.isDigit(chars[i]);
      numericFound |= Character.isDigit(chars[i]);
      nonAlphaNumericFound |= !Character.isLetterOrDigit(chars[i]);
      
      // seqChars counts repeats after the first occurrence. In "aaab" it reaches 2 for the run
      // "aaa", so a limit of 3 passes, since 2 < 3, and a limit of 2 fails.
      if (chars[i] == lastChar)
      {
        seqChars++;
      }
      else
      {
        if (maxSeqChars < seqChars)
          maxSeqChars = seqChars;
        
        seqChars = 0;
        lastChar = chars[i];
      }
    }
    
    // The last run is never closed inside the loop, so it is folded in here.
    if (maxSeqChars < seqChars)
      maxSeqChars = seqChars;
    
    // Each required character class is checked only when its flag is set. A sequential limit of 0
    // means no limit.
    return (!requiresNonNumeric() || nonNumericFound) && 
      (!requiresNonAlphaNumeric() || nonAlphaNumericFound) && 
      (!requiresNumeric() || numericFound) && 
      ((getMaxSequentialChars() == 0) || (maxSeqChars < getMaxSequentialChars()));
  }
  
  /**
   * See if the password is sufficiently different from the old password.
   * 
   * @param oldPassword The old password.
   * @param newPassword The new password.
   * @return True if it's a good password.
   */
  public boolean isDifferentEnough(final String oldPassword, final String newPassword)
  {
    //  If the max prev characters is 0 or 1, then everything's fine
    
    if (getMaxPreviousChars() <= 1)
      return true;
    
    final Set oldSubstrings = new HashSet();
    // Windows are one longer than the allowed overlap. With maxPreviousChars 2, old "abcdef" gives
    // "abc", "bcd", "cde" and "def". New "xxcdeyy" shares "cde" and is rejected.
    final int substrLength = getMaxPreviousChars() + 1;
    // If the old password is shorter than the window, size is 0 or less, no substrings are
    // collected, and the new password always passes.
    final int size = oldPassword.length() - getMaxPreviousChars();
    
    //  Build up a list of all old substrings... note that this is a VERY 
    //  inefficient algorithm
    
    for (int i = 0; i < size; i++)
      oldSubstrings.add(oldPassword.substring(i, i + substrLength));
    
    final int size2 = newPassword.length() - getMaxPreviousChars();
    
    for (int i = 0; i < size2; i++)
    {
      if (oldSubstrings.contains(newPassword.substring(i, i + substrLength)))
        return false;
    }
    
    return true;
  }
  
  /**
   * Gets a list of descriptions of the constraints.
   * 
   * @return A list of descriptions of the constraints.
   */
  public String[] getDescription()
  {
    if (!requiresCheck()) 
      return null;
    
    final List list = new ArrayList();
    
    // Limits of 0 mean "not configured" and are left out of the list.
    if (getMinLength() > 0)
      list.add(DMessages.getMessage("password_min_length_x", 
        new Integer(getMinLength())));
    
    if (getMaxLength() > 0)
      list.add(DMessages.getMessage("password_max_length_x", 
        new Integer(getMaxLength())));
    
    if (requiresNonNumeric())
      list.add(DMessages.getString("password_requires_nonnumeric"));
      
    if (requiresNonAlphaNumeric())
      list.add(DMessages.getString("password_requires_nonalphanumeric"));
    
    if (requiresNumeric())
      list.add(DMessages.getString("password_requires_numeric"));
    
    if (getMaxSequentialChars() > 0)
      list.add(DMessages.getMessage("password_max_consecutive_chars_x", 
        new Integer(getMaxSequentialChars())));
    
    if (getMaxPreviousChars() > 0)
      list.add(DMessages.getMessage("password_max_previous_chars_x", 
        new Integer(getMaxPreviousChars())));
    
    return (String[])list.toArray(new String[list.size()]);
  }
  
  /**
   * Alerts the user of the limits and constraints on the password.
   */
  public void alertUser(final Component parentComponent, final boolean isOldPasswordIncorrect)
  {
    final StringBuffer sb = new StringBuffer();
    
    // When the new password fails a rule, a rules-not-met header goes before the list and the
    // dialog is styled as an error. Otherwise it is informational.
    if (isOldPasswordIncorrect)
      sb.append(DMessages.getString("password_rules_not_met"));
    
    final String[] strings = getDescription();
    
    // getDescription() returns null when checking is off. The dialog then shows only the header,
    // or nothing.
    if (strings != null)
    {
      for (int i = 0; i < strings.length; i++)
      {
        sb.append('\n');
        sb.append(strings[i]);
      }
    }
    
    JOptionPane.showMessageDialog(parentComponent, sb.toString(), 
      DMessages.getString("password_rules"), (isOldPasswordIncorrect) ? 
          JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
  }
}
