package com.ibm.webd.client.common;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;

/**
 * DStreamTok parses string into a series of tokens
 *
 */
public class DStreamTok extends StreamTokenizer
{
   
   private static final String copyright = "(c) Copyright Example Vendor 2004";
   
   private int lastTokType;
   
   /**
    * DStreamTok constructor.
    * @param line String
    */
   public DStreamTok(String line)
   {
      super(new StringReader(line));

      // Disable default functionality of the object
      resetSyntax();

      // Specify # is comment character
      commentChar('#');

      // Specify the range characters that are part of a word
      wordChars('A', '_');
      wordChars('a', 'z');      // LOWER CASE
      wordChars(':', ':');
      // The range '+'..'/' makes '+', ',', '-', '.' and '/' word characters, so paths and dotted
      // names stay single tokens.
      wordChars('+', '/');
      wordChars('~', '~');

      // Specify the range of upper Latin-1 characters that are part of a word
      wordChars(0xA0, 0xFF);

      // Specify single and double quotes as their own tokens
      quoteChar('"');
      quoteChar('\'');

      // End of line is significant, other white space is not.
      // parser will pick out key-value pairs
      eolIsSignificant(true);
      // Called after the word ranges, so digits, '.' and '-' become numeric; a token starting with
      // them parses as TT_NUMBER.
      parseNumbers();
      // Control characters and the space become whitespace, but eolIsSignificant still reports
      // line ends as TT_EOL.
      whitespaceChars(0, ' ');

   }

   /**
    * Method nextToken
    * returns next token from input stream.
    * use the extended token class.
    */
   public int nextToken() throws IOException
   {
      lastTokType = super.nextToken();
      
      // escape any meta-characters
      if (lastTokType == TT_WORD)
      {
         // Replaces real tab, newline, CR, backspace and form-feed characters with two-character
         // escapes such as "\t". With the regex rules used here, "\\t" produces a literal
         // backslash followed by t.
         sval = sval.replaceAll("\t","\\t");
         sval = sval.replaceAll("\n", "\\n");
         sval = sval.replaceAll("\r", "\\r");
         sval = sval.replaceAll("\b", "\\b");
         sval = sval.replaceAll("\f", "\\f");
      }
      
      return lastTokType;
   }
   
   /**
    * Method wasLastTokEOF
    * @return boolean true if the last token was the end of the stream
    */
   public boolean wasLastTokEOF()
   {
      boolean retVal = false;
      
      if (lastTokType == TT_EOF)
         retVal = true;
      
      return retVal;
   }
   
   /**
    * Method wasLastTokNUMBER
    * @return boolean true if the last token was a number
    */
   public boolean wasLastTokNUMBER()
   {
      boolean retVal = false;
      
      if (wasLastTokEOF()) retVal = false;
      else if (lastTokType == TT_NUMBER)
         retVal = true;
      
      return retVal;
   }
   
   /**
    * Method wasLastTokString
    */
   public boolean wasLastTokString()
   {
      // Returns true for every token type except EOF and number, including TT_EOL, TT_WORD, quoted
      // strings and single characters.
      boolean retVal = false;
      
      if (wasLastTokEOF()) retVal = false;
      else if (wasLastTokNUMBER()) retVal = false;
      else retVal = true;
      return retVal;
   }
   
}
