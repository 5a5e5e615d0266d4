package com.calnetec.moreapps;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 모어앱스 목록 데이터 (MoreApps.dat 파일로 저장)
 * 모든 리스트는 같은 인덱스가 같은 앱을 가리킨다.
 */
public class MoreAppsData implements Serializable {
    private static final long serialVersionUID = 1L;

    //마지막으로 서버 데이터를 받은 날짜 (yyyyMMdd)
    public String moreAppsDownDate;

    public ArrayList<String> titles = new ArrayList<String>();
    public ArrayList<String> desctipts = new ArrayList<String>();
    public ArrayList<String> thumImgs = new ArrayList<String>();
    public ArrayList<String> links = new ArrayList<String>();
    public ArrayList<String> appLinks = new ArrayList<String>();
    //썸네일 PNG 바이트 (다운로드 전에는 null)
    public ArrayList<byte[]> thumBytes = new ArrayList<byte[]>();
}
