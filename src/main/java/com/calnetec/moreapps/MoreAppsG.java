package com.calnetec.moreapps;

import com.calnetec.common.G;

import java.util.ArrayList;

/**
 * 모어앱스 내 사용 변수 및 데이터 정의
 */
public class MoreAppsG {

    //서버 주소 리스트 (common.G 클래스에 정의됌
    public static final ArrayList<String> serverList = G.conServerList;

    //서버 주소 리스트에 추가될 xml 파일명
    public static final String xmlFileName = "infoList_google.xml";

    //서버 주소 리스트에 추가될 모어앱스폴더 주소
    public static final String serverFolderPath = "/kmobile_contents/moreApps/";
}
