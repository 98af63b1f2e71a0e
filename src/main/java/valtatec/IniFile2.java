/*
 * Holds the program's fourteen settings as name/value pairs, fills them with built-in defaults,
 * and then overrides them from winConv.ini when that file can be read. Each line of the file is a
 * setting name followed by a double-quoted value, and '#' starts a comment. writeIni writes every
 * option back in that form, doubling backslashes so that StreamTokenizer's escape handling
 * restores them on the next read. OptionDialog creates one instance and edits the options array in
 * place.
 */
package valtatec;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StreamTokenizer;

import javax.swing.JOptionPane;

import utility.OptionValue;

public class IniFile2 {
    /**
     * This is a relative path, so the file is looked up in the process's working directory.
     */
    File filename = new File("winConv.ini");
    boolean ready;

    /**
     * Must equal the number of options the constructor fills in. OptionDialog sizes its label,
     * field and button arrays from this count.
     */
    int noEntry = 14;
    public OptionValue[] options = new OptionValue[noEntry];
    
    public IniFile2() {
        //values set default
        options[0] = new OptionValue("フォルダ", "./", 0);
        options[1] = new OptionValue("入力拡張子", "cnt", -1);
        options[2] = new OptionValue("出力拡張子", "evt", -1);
        options[3] = new OptionValue("デバッグレベル", "0", -1);
        options[4] = new OptionValue("年", "2004", -1);
        options[5] = new OptionValue("月", "7", -1);
        options[6] = new OptionValue("日", "1", -1);
        options[7] = new OptionValue("時", "0", -1);
        options[8] = new OptionValue("分", "0", -1);
        options[9] = new OptionValue("秒", "0.00", -1);
        options[10] = new OptionValue("緯度", "36.6", -1);
        options[11] = new OptionValue("経度", "139.5", -1);
        options[12] = new OptionValue("深さ", "10.0", -1);
        options[13] = new OptionValue("マグニチュード", "5.0", -1);
        //read by ini file
        readIni();
    }


    void readIni() {
        //open ini file
        if (filename.canRead()) {
            try (FileReader r = new FileReader(filename)) {
                //read by Stream Tokenizer
                StreamTokenizer st = new StreamTokenizer(r);
                // Reports line ends as tokens, so each line can be handled as one name/value
                // record.
                st.eolIsSignificant(true);
                st.commentChar('#');
                
                // Reads one record per pass. The first token of a line is checked as a setting
                // name, and anything else on the line is skipped.
                while (st.nextToken() != StreamTokenizer.TT_EOF) {
                    //st.ttype = TT_NUMBER, TT_WORD, TT_EOL, '"', TT_EOF
                    int jd = 0;
                    if (st.ttype == StreamTokenizer.TT_WORD) {
                        // Compares the token with each name in turn. If more than one entry
                        // matches, only the first gets the value.
                        for (int i = 0; i < noEntry; i++) {
                            if (options[i].isEntry(st.sval)) {
                                st.nextToken();
                                // writeElement quotes every value, so this token is a quoted
                                // string whose sval holds the text; an empty quoted value keeps
                                // the default, as does a hand-written unquoted or missing one.
                                if (st.sval != null && st.sval.length() > 0) {
                                    options[i].setValue(st.sval);
                                }
                                jd = 1;
                                break;
                            }
                        }
                    }
                    while (st.ttype != StreamTokenizer.TT_EOL && st.ttype != StreamTokenizer.TT_EOF) st.nextToken();
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            // The flag is set even when reading failed partway, so the options read before the
            // exception keep their new values.
            ready = true;
        }
        else {
            ready = false;
        }
    }

    
    /**
     * Rewrites the whole file from the current values. Comments and unknown lines from the old
     * file are not kept.
     */
    public void writeIni() {
        try {
            //open ini file
            FileWriter fpout = new FileWriter(filename);
            BufferedWriter fb = new BufferedWriter(fpout);

            int i = 0;
            while ((i < noEntry) && (writeElement(options[i], fb) == 0)) i++;
            //close ini file
            fb.close();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    
    /**
     * Writes one record as the name, a tab, and then the value in double quotes. It returns 0 on
     * success, and -1 after warning the user.
     */
    int writeElement(OptionValue option, BufferedWriter fb) {
        try {
            fb.write(option.name, 0, option.name.length());
            fb.write('\t');
            fb.write('"');
            char c;
            for (int i = 0; i < option.value.length(); i++) {
                fb.write(c = option.value.charAt(i));
                // A backslash is written twice, so that StreamTokenizer's escape processing reads
                // it back as one. For example, a value of a\b is stored as "a\\b".
                if (c == '\\') {
                    fb.write(c);
                }
            }
            fb.write('"');
            fb.newLine();
            return 0;
        }
        catch(Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "Write Error at ini file", "Error", JOptionPane.WARNING_MESSAGE);
            return -1;
        }
    }

    
    public boolean isReady() {
        return ready;
    }
}
