package com.dordanix.yuerduo.net;

import java.util.List;

// The server's reply envelope: result 1 (done) or 0 (failed) with msg and errorCode; the payload in data or dataList.
public class BaseModel<T> {
    private int result;
    private Boolean success;
    private String msg;
    private int errorCode;
    private T data;
    private List<T> dataList;

    public int getResult() { return result; }

    public boolean getSuccess() { return success != null ? success : result == 1; }

    public String getMsg() { return msg; }

    public int getErrorCode() { return errorCode; }

    public T getData() { return data; }

    public List<T> getDataList() { return dataList; }
}
