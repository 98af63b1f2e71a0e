/*
 * Holds six named options with defaults, and loads WinCut.ini from the working directory during
 * construction. readIni matches the first word of each line against an option through isEntry and
 * stores the next token as that option's value. writeIni rewrites every option as a line made of
 * the name, a tab and the quoted value.
 */
package utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StreamTokenizer;

import javax.swing.JOptionPane;

/**
 * INIファイルの読み込み書き込みを行う
 */

public class IniFile {
    File filename = new File("WinCut.ini");
    boolean ready;
    int noEntry = 6;
    public OptionValue[] options = new OptionValue[noEntry];

    /**
     * コンストラクタ.
     * デフォルト値の設定
     * 現在の場所にある名前が WinCut.ini というファイルから読み込む
     */
    public IniFile() {
	options[0] = new OptionValue("フォルダ", "./", 0);
	options[1] = new OptionValue("先頭", "ファイル", -1);
	options[2] = new OptionValue("開始秒", "0", -1);
	options[3] = new OptionValue("保存時間", "120", -1);
	options[4] = new OptionValue("最大距離", "0", -1);
	options[5] = new OptionValue("デバッグレベル", "0", -1);
	readIni();
    }

    /**
     * INIファイルの読み込み
     */
    void readIni()
    {
	// ready is true whenever the file was readable, even if parsing threw an exception partway
	// through.
	if (filename.canRead()) {
	    try (FileReader r = new FileReader(filename)) {
		// ini ファイルの読み込み
		StreamTokenizer st = new StreamTokenizer(r);
		// With ends of line significant, each line is one record, and the loop at 456 skips
		// whatever remains on it.
		st.eolIsSignificant(true);
		st.commentChar('#');
	
		while (st.nextToken() != StreamTokenizer.TT_EOF){
		    int jd = 0;
		    if (st.ttype == StreamTokenizer.TT_WORD) {
			for (int i=0; i<noEntry; i++) {
			    if (options[i].isEntry(st.sval)) {
				st.nextToken();
				// An empty, unquoted or missing value keeps the default.
				if(st.sval != null && st.sval.length() > 0) options[i].setValue(st.sval);
				jd = 1;
				break;
			    }
			}
		    }
		    while(st.ttype != StreamTokenizer.TT_EOL && st.ttype != StreamTokenizer.TT_EOF) st.nextToken();
		}
	    } catch(Exception ex) {
		ex.printStackTrace();
	    }
	    ready = true;
	} else {
	    ready = false;
	}
    }

    /**
     * INIファイルの書き込み
     */
    public void writeIni() {
	try{
	    // ファイルをカキコモードで開く
	    FileWriter fpout = new FileWriter(filename);
	    BufferedWriter fb = new BufferedWriter(fpout);

	    // パラメータの書き込み
	    for(int i=0; i<noEntry; i++){
		// Writing stops at the first failed entry, leaving the earlier entries in the file.
		if( writeElement(options[i], fb) != 0) break;
	    }
	    // ファイルを閉じる
	    fb.close();
	} catch(Exception ex){
	    ex.printStackTrace();
	}
    }

    /**
     * 1項目を「名前<TAB>"値"」の形式で書き込む
     */
    int writeElement(OptionValue option, BufferedWriter fb)
    {
	try{
	    fb.write(option.name, 0, option.name.length());
	    fb.write('\t');
	    fb.write('"');
	    
	    char c;
	    for(int i=0; i<option.value.length(); i++){
		fb.write(c = option.value.charAt(i));
		// Backslashes are doubled because StreamTokenizer treats a backslash inside a quoted
		// string as an escape, so a path such as C:\a reads back unchanged.
		if(c == '\\'){
		    fb.write(c);
		}
	    }
	    fb.write('"');
	    fb.newLine();
	} catch(Exception ex){
	    ex.printStackTrace();
	    // エラーメッセージの表示
	    JOptionPane.showMessageDialog(null, "Write Error at ini file",
					  "Error", JOptionPane.WARNING_MESSAGE);
	    return -1;
	}
	return 0;
    }

    /**
     * 読み込みが行われたかを返す
     */
    public boolean isReady()
    {
	return(ready);
    }
}
