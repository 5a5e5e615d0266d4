/*
 * Serializable record of one content item's catalog fields; getFileName joins Cat2 and Cno, so "A"
 * and "7" give "A_7".
 */
package til.KebiKizContents;

import java.io.Serializable;

public class SingleContentData implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int No;
	public String Cat1;
	public String Cat2;
	public String Cno;
	public String Ctitle;
	public boolean Free;
	public boolean Newcon;
	public boolean IsChecked;
	
	public String getFileName() {
		return Cat2 + "_"+Cno;
	}
}
