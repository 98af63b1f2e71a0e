/*
 * Concatenates input files that start with a zero word into one output file with a single zero
 * word, copying each input's blocks of date, frame time, length and data unchanged. Use the
 * two-argument constructor, or the no-argument one followed by initObject, before calling
 * valtaTec, which moves 4-byte big-endian words through readInt and writeInt. Failures are shown
 * in dialogs and returned as codes: -1 for the output file, 1 input open, 2 nonzero header, 3 date
 * read or write, 4 block I/O or input close, 5 truncated date or block.
 */
package utility;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.swing.JOptionPane;

public class WinWrite {

	File outfile;
	File[] inputFiles;
	int   noFiles;
	DebugFrame debugFrame;

	public WinWrite() {
	}
	
	/**
	 * This constructor gives valtaTec a debug window of its own, left at level 0.
	 */
	public WinWrite(File out, File[] in) {
		outfile    = out;
		inputFiles = in;
		noFiles = inputFiles.length;
		debugFrame = new DebugFrame();
	}
	
	/**
	 * Sets the same state as the two-argument constructor but with the caller's debug window; in
	 * must not be null because its length is read here.
	 */
	public void initObject(File out, File[] in, DebugFrame df){
		outfile    = out;
		inputFiles = in;
		noFiles = inputFiles.length;
		debugFrame = df;
	}

//////////////////////////////////////////////////////////////////////////
// ファイルのconcatenate（win32形式)
/////////////////////////////////////////////////////////////////////////
	public int valtaTec() {
		// Writes one zero header, then copies every block of each input in array order, dropping
		// each input's own header. The first failure stops the loop and its nonzero code is returned;
		// data already copied stays in the output.
		FileInputStream fin=null;
		byte[] buffer = new byte[8];
		// Grown only when a longer block appears and reused otherwise; block lengths 100, 80, 120
		// allocate twice, at 100 and at 120.
		byte[] buffer1 = null;
		int bufferSize = 0;
		int   Frametime;
		int   blockLength;
		int ierror;
		int ret;
		int ret1;
		int header1;
/*
	出力するもの
	int 0000 win形式のデータ
	byte date[8]  ヘッダー　時刻
	int frameTime
	int blockLength;   サンプル転送ブロックのバイト長
	byte block[blockLength]
*/
		BufferedOutputStream fout;
		try {
			fout = new BufferedOutputStream(new FileOutputStream(outfile));
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "[" + outfile.getPath() + "]\nを開けない", "出力ファイルエラー", JOptionPane.ERROR_MESSAGE);
			return -1;
		}
        if( debugFrame.isLevelHigher(1) ){
            debugFrame.append( "出力ファイルオープン：" + outfile.getPath() +"\n");
        }
		ierror = 0;
		// This zero word is the output's only header; each input's own zero word is consumed below
		// and not copied.
		ret = writeInt(fout ,0);
		if( ret == 0 ){
			for (int i = 0; i < noFiles; i++) {
				try {
					fin = new FileInputStream(inputFiles[i]);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(null, "[" + inputFiles[i].getPath() + "]\nを開けない", "入力ファイルエラー", JOptionPane.ERROR_MESSAGE);
					ierror = 1;
					break;
				}
                 if( debugFrame.isLevelHigher(1) ){
                    debugFrame.append( "入力ファイルオープン：" + inputFiles[i].getPath() +"\n");  
                }

				header1 = readInt(fin); 
				// Rejecting one file stops the whole run with code 2; inputs copied before it stay
				// in the output.
				if( header1  != 0){  // win形式で無い
					JOptionPane.showMessageDialog(null, "[" + inputFiles[i].getPath() + "]はwin32形式でない", "入力ファイルエラー", JOptionPane.ERROR_MESSAGE);
					try { fin.close(); } catch (Exception e) { }
					ierror = 2;
					break;
				}
				// One pass copies one block; a break leaves only this loop, and the ierror check
				// after closing the input ends the outer loop too.
				do {
				//
				//        ヘッダ（日付）から書き出し
				//
					try {
						ret = fin.read(buffer, 0, 8);
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(null, "[" + inputFiles[i].getName() + "]日付READエラー", "変換エラー", JOptionPane.ERROR_MESSAGE);
						ierror=3;
						break;
					}
					// End of file exactly at a block boundary is the normal end of an input and
					// leaves ierror at 0.
					if (ret == -1) {
						break;
					}
					if (ret < 8) {	// a date cut short by the end of the file
						ierror = 5;
						break;
					}
					if( debugFrame.isLevelHigher(2) ){
						debugFrame.append ( "  DATE：" + byteToHex(buffer,8) + "\n");
					}
					try {
						fout.write(buffer, 0, 8 );
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(null, "[" + inputFiles[i].getPath() + "]日付Writeエラー", "変換エラー", JOptionPane.ERROR_MESSAGE);
						ierror = 3;
						break;
					}
					try {

						Frametime = readInt(fin) ; 
						blockLength = readInt(fin) ; 
						
						if (writeInt(fout , Frametime ) != 0 || writeInt(fout, blockLength) != 0) {
							throw new Exception("writeInt");
						}
						if (bufferSize < blockLength) {
							buffer1 = new byte[blockLength];
							bufferSize = blockLength;
						}
						// Any count other than blockLength, including -1 at end of file, gives
						// code 5.
						ret1 = fin.read(buffer1, 0, blockLength);
						if (ret1 != blockLength) {
							JOptionPane.showMessageDialog(null, "秒ブロックサイズが不正", "エラー", JOptionPane.ERROR_MESSAGE);
							ierror = 5;
							break;
						}
						fout.write(buffer1, 0, blockLength);
						if( debugFrame.isLevelHigher(2) ){
							debugFrame.append( "frameTime:" + Frametime + ",blockLength:" + blockLength +"\n");
						}

					} catch (Exception ioerr) {
						JOptionPane.showMessageDialog(null, "秒ブロック読み書きエラー", "エラー", JOptionPane.ERROR_MESSAGE);
						ierror = 4;
						break;
					}
				} while (ret > 0);
				try {
					fin.close();
				} catch (Exception e) {
					JOptionPane.showMessageDialog(null, "クローズできない？", "エラー", JOptionPane.ERROR_MESSAGE);
					ierror = 4;
					break;
				}
				if (ierror != 0) {
					break;
				}
			}
		}
		// Closing flushes the buffered output; a failure here returns -1 in place of any earlier
		// code.
		try {
			fout.close();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "クローズできない？", "エラー", JOptionPane.ERROR_MESSAGE);
			ierror = 4;
			return -1;
		}
		return ierror;
	}

	/*************************************************************
	 * 
	 * 入力ファイルからのデータ読み込み
	 * Big Endianでフォーマット
	 *************************************************************/

	private int readInt(FileInputStream fp) {
		int value = 0;
		byte[] buffer = new byte[4];
		
		try {
			fp.read(buffer, 0, 4);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(
				null,
				"readInt(BufferedInputStream fp )",
				"Datefile Read error",
				JOptionPane.ERROR_MESSAGE);
			return -1;
		}
		value = buffer[0] & 0xff;
		value <<= 8;
		value += buffer[1] & 0xff;
		value <<= 8;
		value += buffer[2] & 0xff;
		value <<= 8;
		value += buffer[3] & 0xff;
		return value;
	}
	/*=========================================================
	 * WRITE (Big Endian)
	 * fp : 出力ファイル
	 * value 書き出す数値
	 */
	private int writeInt(BufferedOutputStream fp,int value){
		byte[] buffer = new byte[4];

		buffer[3] = (byte)(value & 0xFF);
		value >>= 8;
		buffer[2] = (byte)(value & 0xFF);
		value >>= 8;
		buffer[1] = (byte)(value & 0xFF);
		value >>= 8;
		buffer[0] = (byte)(value & 0xFF);

		try {
			fp.write(buffer);
		}catch (Exception e) {
			return -1;
		}
		return 0;
	}
	/*****************************************************************************
	 *   byteのデータを16進の文字列に変換
	 *****************************************************************************/
	private String byteToHex(byte[] num,int no){
		// Two upper-case digits and a space per byte, e.g. 0xA5 gives "A5 ".
		StringBuffer tmp = new StringBuffer();
		char dmy[] = new char[3];
		int low,high;
		
		for( int i =0; i < no ; i++ ){
			low=num[i] & 0x00f ;
			// Masking after the shift drops the sign bits a negative byte carries, so 0xA5 gives
			// high 10 instead of a negative value.
			high=(num[i] >> 4) & 0x00f ;
			dmy[0]= (char)((high > 9)? ('A' + (high-10)): '0' + high); //A-F or 0-9 
			dmy[1]= (char)((low > 9)? ('A' + (low-10)): '0' + low); //A-F or 0-9 
			dmy[2]=' ';
			tmp.append(dmy,0,3);
		}
		return tmp.toString();
	}
}
