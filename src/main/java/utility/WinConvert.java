/*
 * Cuts a range of seconds and a subset of channels out of a waveform event file and writes the
 * result in WIN32 layout, marked by a leading zero int, to a file of the same name in an "Edit"
 * subdirectory beside the source. It then copies the companion channel and hypocenter text files
 * into that directory. initObject must run first: it stores the time window, distance limit and
 * component flags, builds the output paths and opens the input stream. convertWinFile then reads
 * one second at a time through read_sec32 or read_secW, and each of these passes every channel
 * block to a filter that looks the channel up in dataRoot's channel and station tables. Each
 * output second header is written before its content size is known, and its length field is filled
 * in afterwards by seeking back to positions kept in fields shared across these methods.
 */
package utility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.RandomAccessFile;

import javax.swing.JOptionPane;

public class WinConvert {
    DataRoot dataRoot;
	
    /**
     * destFile lies in the Edit directory and keeps srcFile's name.
     */
    File srcFile ,  destFile;
    DebugFrame debugFrame;
    FileInputStream fpi;
    /**
     * Opened for random access so that a second's length field can be written again once its
     * channel blocks are known.
     */
    RandomAccessFile fpo;
    /**
     * startTime and endTime count seconds from the start of the input. Seconds n with startTime <=
     * n < endTime are written.
     */
    int startTime;
    int endTime;
    /**
     * A value of zero or less turns the distance limit off; see the station checks in the channel
     * filters.
     */
    double maxDistance;
    boolean ud,ns,ew;
    int BlockLength; //ブロック長（WIN32形式では0）
    int lengthInSec;
    //書き込みのための座標保存用
    long	positionBlockLength , positionCurrent=0 , positionTop;
    /**
     * Bytes of channel data written for the current second; the second's length field is set to
     * this value at the end of the second.
     */
    int	writeLength;
    
    File oldDir , newDir;
    String parentPath,chfilename , hypofilename  , arvfilename;
    /**
     * Returns 0 when ready, or -1 after showing a dialog if the Edit directory cannot be made or
     * the source cannot be opened.
     */
    public int initObject(
			  DataRoot dt,
			  File file , 
			  int start , 
			  int end , 
			  double distance,
			  boolean ud,boolean ns,boolean ew
			  ){
	dataRoot = dt;
	debugFrame = dataRoot.debugFrame;
	srcFile = file;
	startTime = start;
	endTime = end;
	maxDistance = distance;
	this.ud = ud;
	this.ns = ns;
	this.ew = ew;
	
	
	parentPath = srcFile.getParent();
	oldDir =srcFile.getParentFile();
	String eventName=srcFile.getName();
	// Only the text before the first ".evt" is kept. For example, "ev01.evt" gives ev01.ch and
	// ev01.txt, while a name without ".evt" such as "ev01.dat" gives ev01.dat.ch.
	int index = eventName.indexOf(".evt");
	String nodeName;
	if(index < 0 ){
	    nodeName = eventName;
	}
	else{
	    nodeName = eventName.substring( 0 , index);
	}
	chfilename = (new StringBuffer()).append(nodeName).append(".ch").toString();
	hypofilename=(new StringBuffer()).append(nodeName).append(".txt").toString();
	arvfilename=(new StringBuffer()).append(nodeName).append(".arv").toString();
	// If the Edit directory already exists it is reused.
	newDir=new File(parentPath,"Edit");
	if(!newDir.isDirectory())
	    if(!newDir.mkdir()){
		JOptionPane.showMessageDialog(null,newDir.getPath(),"ディレクトリを作成できません",JOptionPane.ERROR_MESSAGE);
		return -1;
	    }
	destFile = new File(newDir,eventName);
	// The stream stays open for convertWinFile, which closes it.
	try{ fpi = new FileInputStream(srcFile);}
	catch(Exception e ){
	    JOptionPane.showMessageDialog(null,srcFile.getPath(),"元ファイルオープンエラー",JOptionPane.ERROR_MESSAGE);
	    return -1;
	}
	if(debugFrame.isLevelHigher(1))
	    JOptionPane.showMessageDialog(null,
					  new StringBuffer().append("startTime:").append(startTime).append("\n")
					  .append("endTime:  ").append(endTime).append("\n")
					  .append("maxDistance:").append(maxDistance).toString(),
					  "initObject()",
					  JOptionPane.INFORMATION_MESSAGE);
	return 0;
    }
    /**
     * Needs a successful initObject. Returns -1 only if the output cannot be opened or its first
     * int cannot be written; read errors during the copy are reported and the method still goes on
     * to copy the text files and returns 0.
     */
    public int convertWinFile(){
	int n=0;
	lengthInSec=0;
	//ファイル削除
	if(destFile.isFile()) destFile.delete();
	try{ fpo = new RandomAccessFile(destFile, "rw");}
	catch(Exception e ){
	    JOptionPane.showMessageDialog(null,destFile.getPath(),"新ファイルオープンエラー",JOptionPane.ERROR_MESSAGE);
	    return -1;
	}
	lengthInSec=0;
	try{
	    // A leading zero means WIN32 input. Any other value is taken as the length of the first
	    // one-second block.
	    BlockLength =readInt(fpi); //ブロック長
	    if(debugFrame.isLevelHigher(1))
		debugFrame.append((new StringBuffer()).append("WinConvert.convertWinFile():BlockLength=").append(BlockLength).append("\n").toString());
	    //先頭にブロック長0を書き込む
	    try{fpo.writeInt(0);}
	    catch(Exception e){
		JOptionPane.showMessageDialog(null,"最初のデータ","書き込みエラー",JOptionPane.ERROR_MESSAGE);
		try{ fpi.close(); fpo.close(); } catch(Exception e1){ }
		return -1;
	    }
	    //1秒ヘッダと1秒データ読み込み、複製が終わったらlengthInSecインクリ
	    int ret;
	    // With startTime=2 and endTime=5, seconds 0 and 1 are read but not written, seconds 2 to 4
	    // are written, and the loop breaks when n reaches 5, so lengthInSec ends at 3.
	    do{
		boolean skip=(n<startTime);
		if(n >= endTime) break;
		if(BlockLength == 0) // in case of WIN32
		    ret=read_sec32(skip);
		else {
		    // For n == 0 the length was already read before the loop.
		    if(n > 0) BlockLength=readInt(fpi);
		    // At end of file readInt leaves its fresh zeroed buffer untouched and returns 0, so
		    // the loop stops here.
		    if(BlockLength <= 0){
			break;
		    }
		    ret = read_secW(skip);
		}
		debugFrame.append(1,
				  (new StringBuffer()).append("WinConvert.convertWinFile():copy ").append(n).append(", skip=").append(Boolean.toString(skip)).append(", ret=").append(ret).append("\n").toString());
		n++;
	    }while(ret == 0);
	    fpi.close();
	    fpo.close();
	}
	catch(Exception ioerr){
	    try{ fpi.close(); fpo.close(); } catch(Exception e){ }
	    JOptionPane.showMessageDialog(null,(new StringBuffer()).append("ファイルが読めません\nn = ").append(n).append("\n").toString(),"Read error",JOptionPane.ERROR_MESSAGE);
	}
    //チャンネルファイルコピー
	int debug=1;
    try{
	    FileReader tmpFs=new FileReader(new File(parentPath,chfilename));debug++;
	    BufferedReader tmpS=new BufferedReader(tmpFs);debug++;
	    FileWriter     tmpFd=new FileWriter(new File(newDir,chfilename));debug++;
	    BufferedWriter tmpD=new BufferedWriter(tmpFd);debug++;
	    // The copy goes line by line, so every line, including the last, ends with the platform
	    // line separator.
	    while(tmpS.ready()){
		tmpD.write(tmpS.readLine());
		tmpD.newLine();
	    }
		debug++;
		tmpS.close();
		tmpD.close();
	}
	catch(Exception e){
	    JOptionPane.showMessageDialog(null,
					  (new StringBuffer()).append("チャンネルファイルをコピーできません\n").append(chfilename).append("\n").append("DEBUG=").append(debug).append("\n").toString(),
					  "エラー",
					  JOptionPane.ERROR_MESSAGE);
	}
    //震源情報ファイル
	debug=1;
	try{
	    FileReader tmpFs=new FileReader(new File(parentPath,hypofilename));debug++;
	    BufferedReader tmpS=new BufferedReader(tmpFs);debug++;
	    BufferedWriter tmpD=new BufferedWriter(new FileWriter(new File(newDir,hypofilename)));debug++;
	    while(tmpS.ready()){
		tmpD.write(tmpS.readLine());
		tmpD.newLine();
	    }
		debug++;
		tmpS.close();
		tmpD.close();
	}
	catch(Exception e){
	    JOptionPane.showMessageDialog(null,(new StringBuffer()).append("震源情報ファイルをコピーできません\n").append(hypofilename).append("\n").append("DEBUG=").append(debug).append("\n").toString(),
					  "エラー",JOptionPane.ERROR_MESSAGE);
	}
	// Reports how many seconds were written, along with dataRoot.noData.
	JOptionPane.showMessageDialog(null,
				      (new StringBuffer()).append("波形ファイルを編集しました\nlengthInSec = ").append(lengthInSec).append("チャンネル数=").append(dataRoot.noData).
				      toString(),
				      "編集終了",
				      JOptionPane.INFORMATION_MESSAGE);
	return 0;
    }
    /**
     * Decodes four bytes as a big-endian int, so 00 00 01 2C gives 300. Returns -1 only if read
     * throws.
     */
    private int readInt(FileInputStream fp){
	int value=0;
	byte buffer[]=new byte[4];
	try{fp.read(buffer,0,4);}
	catch(Exception e){
	    JOptionPane.showMessageDialog(null,"readInt(FileInputStream fp )","Datefile Read error",JOptionPane.ERROR_MESSAGE);
	    return -1;
	}
	value=buffer[0] & 255;
	value <<= 8;
	value += buffer[1] & 255;
	value <<= 8;
	value += buffer[2] & 255;
	value <<= 8;
	value += buffer[3] & 255;
	return value;
    }
    private int readInt(byte one, byte two, byte three, byte four){
	int value=0;
	value=one & 255;
	value <<= 8;
	value += two & 255;
	value <<= 8;
	value += three & 255;
	value <<= 8;
	value += four & 255;
	return value;
    }
    /**
     * On a read failure this shows a dialog and ends the whole JVM instead of returning.
     */
    private int readUnsignedShort(FileInputStream fp){
	int value=0;
	try{
	    value = fp.read() & 255;
	    value <<= 8;
	    value += fp.read() &255;
	}
	catch(Exception e){
	    JOptionPane.showMessageDialog(null,"readUnsignedShort Read Error","Error" , JOptionPane.ERROR_MESSAGE);
	    System.exit(1);
	}
	return value;
    }
    private int readUnsignedShort(byte one , byte two){
	int value=0;
	value = one & 255;
	value <<= 8;
	value += two &255;
	return value;
    }
    /**
     * Despite its name, nobit is a byte count here; the bytes are combined big-endian without
     * sign, so FF FF gives 65535.
     */
    private int byteToUnsigned(byte f[] , int offset , int nobit){
	int value=0;
	for(int i=offset ; i<offset+nobit ; i++){
	    value<<=8;
	    value+=f[i] & 255;
	}
	return value;
    }
    /**
     * Reads nobit hex digits in either case, so "1a" from offset 0 with nobit 2 gives 26.
     * Characters that are not hex digits are not rejected.
     */
    private int stringToInt(String f , int offset , int nobit){
	int value=0,tt;
	char c[]=f.toUpperCase().toCharArray();
	for(int i=offset ;  i<offset+nobit ; i++){
	    value<<=4;
	    if((c[i] >= '0') && (c[i] <= '9')){
		tt=c[i]-'0';
	    }
	    else{
		tt=c[i]-'A'+10;
	    }
	    value+=tt;
	}
	return value;
    }
    /**
     * Masking after the shift keeps negative bytes correct: (byte)0xF0 gives "F0".
     */
    private String byteToHex (byte num){
        int  low = (0xf & num) , high = (0xf & (num>>4));
        char dmy[]=new char[2];
        dmy[0] = (char)((high > 9) ? (('A' + (high - 10 )) ) : ('0' + high )) ;
        dmy[1] = (char)((low  > 9) ? (('A' + (low  - 10 )) ) : ('0' + low  )) ;
        return new String(dmy);
    }
    /**
     * Only the low 16 bits are shown, so 0x1234AB gives "34AB".
     */
    private String intToHex(int num) {
        int     low = (0xf & num) ;
        char    dmy[]=new char[4];
        for(int i=3 ; i>=0; i--){
            low = 0xf & num;
            dmy[i]=(char)((low  > 9) ? (('A' + (low  - 10 )) ) : ('0' + low  )) ;
            num >>= 4;
        }
        return new String(dmy);
    }
    /**
     * Values shorter than 4 bytes are sign-extended. For nobit 2, tt becomes 0x10000, so bytes FF
     * FE (65534) become -2.
     */
    private int byteToInt(byte f[] , int offset , int nobit){
	int tt,value=0;
	for(int i=offset ; i<offset+nobit ; i++){
	    value<<=8;
	    value+=f[i] & 255;
	}
	tt = (0x80 << (8*(nobit-1)));
	tt <<= 1;
	if(nobit < 4){
	    if(value >= (tt>>1)) value = value - tt;
	}
	return value;
    }
    int date[]=new int[8];//ヘッダ部分の日時が入る
    byte buffer[];
    int bufferSize=0;
    int dataBuffer[];
    
    /**
     * Handles one WIN32 second. Returns 0 when the second was handled, or -1 at end of input or on
     * any error, which ends the caller's loop.
     */
    private int read_sec32(boolean skip){
	byte atmp[]=new byte[8];
	int ret;
	try{
		//ヘッダ
	    positionTop=fpo.getFilePointer();
	    // The 8 header bytes are copied unchanged when the second is kept.
	    if((ret=fpi.read(atmp,0,8))==-1) return -1;
	    if(!skip) fpo.write(atmp,0,8);
	}
	catch(Exception ioerr){
	    JOptionPane.showMessageDialog(null,"In read_sec32()","Read error",JOptionPane.ERROR_MESSAGE);
	    return -1;
	}
	if(debugFrame.isLevelHigher(1)){
	    debugFrame.append((new StringBuffer()).append(Integer.toHexString(atmp[0])).append(" ").append(Integer.toHexString(atmp[1])).append(" ").
			      append(Integer.toHexString(atmp[2])).append(" ").append(Integer.toHexString(atmp[3])).append(" ").
			      append(Integer.toHexString(atmp[4])).append(" ").append(Integer.toHexString(atmp[5])).append(" ").
			      append(Integer.toHexString(atmp[6])).append(" ").append(Integer.toHexString(atmp[7])).append("\n").toString());
	    debugFrame.append((new StringBuffer()).append("skip=").append(Boolean.toString(skip)).append("\n").toString());
	}
	int	frameTime;
	int	blockLength;
	try{
	    frameTime=readInt(fpi);
	    blockLength=readInt(fpi);
	    if(!skip) {
		fpo.writeInt(frameTime);
		// The place of the block length, rewritten below with the size that was actually kept.
		positionBlockLength=fpo.getFilePointer();
		fpo.writeInt(blockLength);
	    }
	    // The shared buffer only grows, and read_secW reuses it.
	    if(bufferSize < blockLength){
		buffer=new byte[blockLength];
		bufferSize=blockLength;
	    }
	    if(debugFrame.isLevelHigher(1)) debugFrame.append((new StringBuffer()).append("frameTime=").append(frameTime).append(", blockLength=").append(blockLength).append("\n").toString());
	    
	    ret=fpi.read(buffer,0,blockLength);
	}
	catch(Exception ioerr){
	    JOptionPane.showMessageDialog(null,"ブロックサイズが読めない","エラー", JOptionPane.ERROR_MESSAGE);
	    return -1;
	}
	writeLength=0;
	// Each call returns the input size of one channel block, so i moves from block to block until
	// blockLength is consumed.
	for(int i=0 ;  i<blockLength ; i+=ret){
	    ret=read_channelBlock32(buffer, i, skip);
	    if(ret <= 0){
		JOptionPane.showMessageDialog(null,(new StringBuffer()).append("ブロック長不正 at lengthInSec=").append(lengthInSec).toString(),"Read Error",JOptionPane.ERROR_MESSAGE);
		return -1;
	    }
	}
	// For example, if 3 of 5 channel blocks of 208 bytes pass the filter, 624 replaces the
	// original length.
	if(!skip){
	    try{
		positionCurrent=fpo.getFilePointer();
		fpo.seek(positionBlockLength);
		fpo.writeInt(writeLength);
		fpo.seek(positionCurrent);
		lengthInSec++;
		if(debugFrame.isLevelHigher(1)) 
		    debugFrame.append((new StringBuffer()).append("position1:").append(positionCurrent).append(", position2:").
				      append(positionBlockLength).append(", write:").append(writeLength).append("\n").toString());
	    }
	    catch(Exception e){
		JOptionPane.showMessageDialog(null,(new StringBuffer()).append("at ").append(positionBlockLength).append(",  current position=").append(positionCurrent).toString(),"Write Error",JOptionPane.ERROR_MESSAGE);
		return -1;
	}
	}
	else{
	    // Nothing was written for a skipped second, so the pointer goes back to positionTop and
	    // the next second starts there.
	    try{
		fpo.seek(positionTop);
	    }
	    catch(Exception e){
		JOptionPane.showMessageDialog(null,(new StringBuffer()).append("for positionTop ").append(positionTop).toString(),"Seek Error",JOptionPane.ERROR_MESSAGE);
		return -1;
	    }
	}
	return 0;
    }
    int dataBufferSize=0;
    /**
     * A WIN32 channel block holds two organization bytes, a 2-byte channel code and a 2-byte word
     * whose top 4 bits give the sample size and whose low 12 bits give the sample count, followed
     * by the samples. Returns the block size, or -1 if the write fails.
     */
    private int read_channelBlock32(byte []buffer , int pos , boolean skip ){
	int nobit;
	int initpos=pos;
	int 	organizationID = buffer[pos++];
	int 	organizationID2 = buffer[pos++];
	int	noread=2;
	int	chCode;
	int     samp;
	ChInfo	tmpCh;
	StInfo	tmpSt ;
	
	chCode = readUnsignedShort(buffer[pos++],buffer[pos++]);
	noread += 2;
	samp = readUnsignedShort(buffer[pos++],buffer[pos++]);
	noread+=2;
	// For example, the word 0x2064 gives nobit 2 and samp 100.
	nobit = (samp>>12) & 0xf;
	samp &= 0xfff;
	if(!skip){
	    tmpCh=dataRoot.searchChannel(chCode);	
	    if(tmpCh == null){
		if(debugFrame.isLevelHigher(1)) debugFrame.append((new StringBuffer()).append("Channel Code=").append(Integer.toHexString(chCode)).append("が見つからない").toString());
		// skip is a parameter copy, so dropping one channel here does not affect the other blocks
		// of the second.
		skip=true;
	    }
	    else{
		// Components other than U, N and E are not filtered by the direction flags.
		switch(tmpCh.get_component()){
		case 'U':
                    if(!ud) skip=true;
                    break;
		case 'N':
                    if(!ns) skip=true;
                    break;
		case 'E':
                    if(!ew) skip=true;
                    break;
		}
		tmpSt=dataRoot.searchStation(tmpCh.stName);
		if(tmpSt == null){
		    if(debugFrame.isLevelHigher(1)) debugFrame.append((new StringBuffer()).append("Station ").append(tmpCh.stName).append(" が見つからない\n").toString());
		    skip= true;
		}
		else{
		    // A negative epicentral distance always excludes the station, and the limit applies
		    // only when maxDistance is positive.
		    if(tmpSt.epDistance<0) skip =true;
		    else if((maxDistance>0)&&(tmpSt.epDistance > maxDistance)) skip=true;
		    if(tmpSt.removeWhenSave)           skip=true;
		}
	    }
	}
	
	// The first sample takes 4 bytes. With nobit 2 and samp 100 the size is 6+4+99*2 = 208; with
	// nobit 0 each sample takes half a byte, so 100 samples give 6+4+50 = 60.
	if(nobit >= 1){
	    noread += 4+(samp-1)*nobit;
	}
	else{
	    noread += 4 + (samp/2);
	}
	if(!skip) {
	    try{
		fpo.write(buffer,initpos,noread);
	    }
	    catch(Exception e){
		JOptionPane.showMessageDialog(null,(new StringBuffer()).append("initPos=").append(initpos).append(", length=").append(noread).toString(),"Write Error",JOptionPane.ERROR_MESSAGE);
		return -1;
	    }
	    writeLength +=noread;
	}
	// The size is returned whether or not the block was written, so the caller always advances
	// past it.
	return noread;
    }
    /**
     * Turns one non-WIN32 second, whose length int has already been read into BlockLength, into a
     * WIN32 second with the same 8-byte header and 4-byte frame-time slot. Returns 0 or -1 like
     * read_sec32.
     */
    private int read_secW(boolean skip){
	int ret=0;
	debugFrame.append(1,(new StringBuffer()).append("WinConvert.read_secW():skip=").append(Boolean.toString(skip)).append("\n").toString());
	try{
	positionTop=fpo.getFilePointer();
	for(int i=0 ; i<6 ; i++){
	    int tmp=fpi.read();
	    // Each of the 6 header bytes is two-digit BCD, so 0x95 decodes to 95.
	    date[i]=(tmp&0xf)+((tmp>>4&0xf)*10);
	    if(i==0){//year
		// A century byte goes before the year: a year above 70 gets 0x19 and any other gets 0x20,
		// so the output header has 1+6+1 = 8 bytes.
		int tmp0=(date[0]>70)? 0x19 :  0x20;
		if(!skip) fpo.write(tmp0);
	    }
	    if(!skip) fpo.write(tmp);
	}
	if(!skip) fpo.write(0);/*millisec*/
	}
	catch(Exception ioerr){
	    JOptionPane.showMessageDialog(null,"in read_secW()","Read/Write errro",JOptionPane.ERROR_MESSAGE);
	    return -1;
	}
	debugFrame.append(1,(new StringBuffer()).append("WinConvert.read_secW(): ").append(date[0]).append("/").
		    append(date[1]).append("/").append(date[2]).append("  ").
		    append(date[3]).append(":").append(date[4]).append(":").
		    append(date[5]).append("\n").toString());
	// BlockLength counts its own 4 bytes and the 6 date bytes, so a length of 1010 leaves 1000
	// bytes of channel blocks.
	int readSize=BlockLength-10;
	debugFrame.append(1,(new StringBuffer()).append("WinConvert.read_secW(): readSize=").append(readSize).toString());
	if(!skip) {
	    try{
		// 10 is written into the slot that read_sec32 fills with the input frameTime.
		fpo.writeInt(10);
		positionBlockLength=fpo.getFilePointer();
		fpo.writeInt(readSize);
	    }
	    catch(Exception e){
		JOptionPane.showMessageDialog(null,(new StringBuffer()).append("BlockLength ").append(readSize).toString(),"Write errro",JOptionPane.ERROR_MESSAGE);
		return -1;
	    }
	}
	if(bufferSize < readSize){
	    buffer=new byte[readSize];
	    bufferSize = readSize;
	}
	try{fpi.read(buffer,0,readSize);}
	catch(Exception ioerr){
	    JOptionPane.showMessageDialog(null,(new StringBuffer()).append("A second block at ").append(lengthInSec).append(" Sec").toString(), "Read errro" , JOptionPane.ERROR_MESSAGE);
	    return -1;
	}
	writeLength=0;
	// Stops on the first block that fails. readSize must be covered exactly by whole blocks.
	for(int i=0 ; i<readSize ; i+=ret)
	    if((ret=read_channelBlockW(buffer,i,skip))<=0) return -1;
	if(!skip) {
	    try{
		positionCurrent=fpo.getFilePointer();
		fpo.seek(positionBlockLength);
		fpo.writeInt(writeLength);
		fpo.seek(positionCurrent);
		lengthInSec++;
		debugFrame.append(1,(new StringBuffer()).append("WinConvert.read_secW():writeLength=").append(writeLength).append("\n").toString());
	    }
	    catch(Exception e){
		JOptionPane.showMessageDialog(null,(new StringBuffer()).append("at ").append(positionBlockLength).append(",  current position=").append(positionCurrent).toString(),"Write Error",JOptionPane.ERROR_MESSAGE);
		return -1;
	    }
	}
	else{
	    try{
		fpo.seek(positionTop);
	    }
	    catch(Exception e){
		JOptionPane.showMessageDialog(null,(new StringBuffer()).append("for positionTop ").append(positionTop).toString(),"Seek Error",JOptionPane.ERROR_MESSAGE);
		return -1;
	    }
	}
	return 0;
    }
    /**
     * In this layout each channel block lacks the two organization bytes and starts with the
     * channel code. The input size used for sample data matches read_channelBlock32.
     */
    private int read_channelBlockW(byte b[] , int i , boolean skip){
	int nobit , noread=0 , initPos;
	ChInfo	tmpCh;
	StInfo tmpSt;
	int chCode,samp;
	initPos=i;
	chCode=byteToUnsigned(b,i,2);
	i+=2;
	noread+=2;
	// Read signed, but the mask and the shift below yield the same nibble and count as an unsigned
	// read would.
	samp=byteToInt(b,i,2);
	i+=2;
	noread +=2;
	nobit = (samp >>12 ) & 0xf;
	samp &= 0xfff;
	if(!skip){
            tmpCh=dataRoot.searchChannel(chCode);
            if(tmpCh == null ){
		if(debugFrame.isLevelHigher(1)) debugFrame.append((new StringBuffer()).append("Channel Code=").append(Integer.toHexString(chCode)).append("が見つからない").toString());
                skip=true;
            }
            else{
		switch(tmpCh.get_component()){
                case 'U':
		    if(!ud) skip=true;
		    break;
                case 'N':
		    if(!ns) skip=true;
		    break;
                case 'E':
		    if(!ew) skip=true;
		    break;
                }
		tmpSt=dataRoot.searchStation(tmpCh.stName);
		if(tmpSt == null){
		    if(debugFrame.isLevelHigher(1)) debugFrame.append((new StringBuffer()).append("Station ").append(tmpCh.stName).append(" が見つからない\n").toString());
		    skip = true;
		}
		else{
		    if(tmpSt.epDistance<0) skip =true;
		    else if((maxDistance>0)&&(tmpSt.epDistance > maxDistance)) skip=true;
		    if(tmpSt.removeWhenSave)           skip=true;
		}
            }
	}
	   	
	if(nobit >= 1){
	    noread += 4+nobit*(samp-1);
	}
	else{
	    noread += 4 + (samp/2);
	}
	if(!skip) {
	    try{
		// Two zero bytes take the place of the organization bytes, so the written block has the
		// WIN32 layout.
		fpo.write(0);
		fpo.write(0);//skip item
		// Writes from the shared buffer field, which is the array the caller passes as b.
		fpo.write(buffer,initPos,noread);
	    }
	    catch(Exception e){
		JOptionPane.showMessageDialog(null,(new StringBuffer()).append("initPos=").append(initPos).append(", length=").append(noread).toString(),"Write Error",JOptionPane.ERROR_MESSAGE);
		return -1;
	    }
	    // The output grows by 2 more bytes than the input, so a 206-byte input block becomes 208
	    // bytes, while the return value stays the input size the caller needs to advance.
	    writeLength +=noread+2;
	}
	return noread;
    }
}
