package til.KebiKizContents;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/** 다운로드한 동영상 정보와 즐겨찾기 컨텐츠를 담는 직렬화 가능한 앱 데이터 객체 */
public class AppDataInfo implements Serializable {
	/**
	 * Keep this fixed, because a different value makes previously saved instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	// 다운로드 된 비디오 정보
	public HashMap<String, Boolean> movieDownloadedInfo 	= new HashMap<String, Boolean>();

	// 현재 즐겨찾기된 컨텐츠디스크립션
	public ArrayList<SingleContentData> favoriteContents = new ArrayList<SingleContentData>();
}
