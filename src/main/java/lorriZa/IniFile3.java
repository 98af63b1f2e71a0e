package lorriZa;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StreamTokenizer;

import javax.swing.JOptionPane;

import utility.OptionValue;

/**
 * Holds the options in a fixed order. Index i is also row i of OptionDialog, so adding an entry
 * means raising noEntry and filling its slot in the constructor.
 */
public class IniFile3 {
  File             filename = new File("lorriZa.ini");
  boolean          ready;
  int noEntry =3;
  public OptionValue  options[] = new OptionValue[noEntry];
  /* 各々のoptionのnameは, 再掲する時の順番と同じにするが, Global変数ではないので, openDialogやoptionDialogに移転する手もある */
  public IniFile3() {
	 options[0] = new OptionValue("BaseEventフォルダ", "./", 0);
	 options[1] = new OptionValue("AddEventフォルダ", "./", 0);
	 options[2] = new OptionValue("デバッグレベル", "0", -1);  //これは選択式の場合もありうるのだから、非選択にしておく。 convertLetterのメソッドでbooleanにした方が良いか？	
     // Defaults are set first, so values found in the ini file override them and entries missing
     // from the file keep them.
     readIni();
   }
   void readIni() {                   // Initialize obj from ini file
     if (filename.canRead()) {
       //If there is ini file, read options from ini file
       try (FileReader r= new FileReader(filename)) {
         StreamTokenizer stk= new StreamTokenizer(r);
         // End of line is reported as a token so that each pass can skip the rest of its line.
         // Text after '#' is ignored.
         stk.eolIsSignificant(true);
         stk.commentChar('#');
         //One loop takes care of one line
         while (stk.nextToken() != StreamTokenizer.TT_EOF) {
           boolean found= false;
           //I assume entry name should start with alphabet to distinguish from numbers
           if (stk.ttype== StreamTokenizer.TT_WORD)
        	   for (int i= 0; i< noEntry; i++) {
        		 if (options[i].isEntry(stk.sval)) {
        			 stk.nextToken();
        			 // An empty quoted, unquoted or missing value leaves the default in place.
        			 if (stk.sval != null && stk.sval.length()>0)
        				 //entry that has proper string value
        				 options[i].setValue(stk.sval);
        			 found= true;  
        			 break;
        		  }
               }
	       //Now found: whether the token is an entry
	       //Go to the beginning of the next line
	       while (stk.ttype != StreamTokenizer.TT_EOL && stk.ttype != StreamTokenizer.TT_EOF)
	           stk.nextToken();
         }//endwhile
         }//end try
       catch (Exception e) {
         e.printStackTrace();
       }
       // Set even when reading stopped on an exception, so entries read before the failure are
       // kept.
       ready= true;
     }
     else
       ready= false;  //let calling program intialize everything
   }
   public void writeIni() {    // Write options to ini file
     int i;
     try {
       FileWriter       wr = new FileWriter(filename);
       BufferedWriter   bw = new BufferedWriter(wr);

       // A failed line stops further writing, but the file is still closed with the lines already
       // written.
       for (i= 0; i< noEntry; i++)
         if (writeElement(options[i], bw) != 0)
           break;
       bw.close();
     } catch (Exception e) {
       e.printStackTrace();
     }
   }
   //1 entry => 1 line of ini file
   //write one line of ini file. return 0 for normal, -1 for abnormal
   int writeElement(OptionValue entry, BufferedWriter bw)
   {
	   int i;
	   try {
		 bw.write(entry.name, 0, entry.name.length());
		 bw.write('\t');  //Seperator of entry name and the string value
		 // The value is quoted and its backslashes are doubled because the tokenizer treats a
		 // backslash inside quotes as an escape. C:\a is written as "C:\\a" and read back as C:\a.
		 bw.write('"');
		   //Take care of '\' by doubling it
		 for (i=0; i< entry.value.length();  i++) {
		   bw.write(entry.value.charAt(i));
		   if (entry.value.charAt(i)=='\\')
		     bw.write('\\');
		   }
		 bw.write('"');
		//Line feed
	    bw.newLine();        
	   }catch (Exception e) {
	      e.printStackTrace();
	      JOptionPane.showMessageDialog(
	  		null, 
	  		"Write Error at ini file", 
	  		"Error", 
	  		JOptionPane.WARNING_MESSAGE);
	      return -1;
	    }
	  return 0;
   }
   public boolean isReady() { return ready; }
}
