package com.dordanix.yuerduo.net;

import static org.junit.Assert.assertEquals;

import com.dordanix.yuerduo.BaseServerTest;
import com.dordanix.yuerduo.constant.URLConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpCallTest extends BaseServerTest {
    static class User {
        int memberId;
        String memberTruename;
    }

    private final List<String> events = new ArrayList<>();

    private Call signIn(String password) {
        Map<String, String> params = new HashMap<>();
        params.put("loginName", "zhangsan");
        params.put("password", password);
        return HttpCall.INSTANCE.request(RuntimeEnvironment.getApplication(), URLConstant.INSTANCE.getLOGIN(), params,
                new GsonHttpCallback<User>() {
                    @Override
                    public void onSuccess(ResultHolder<User> result) {
                        events.add("success " + result.getData().memberId + " " + result.getData().memberTruename);
                    }

                    @Override
                    public void onFailure(String msg, int errorCode) {
                        events.add("failure " + msg + " " + errorCode);
                    }

                    @Override
                    public void onFinish() {
                        events.add("finish");
                    }
                });
    }

    @Test
    public void envelopeWithResult1ReachesOnSuccessWithData() throws Exception {
        signIn("123456");
        awaitCalls();
        assertEquals(List.of("success 1 张三", "finish"), events);
    }

    @Test
    public void envelopeWithResult0ReachesOnFailureWithServerMessage() throws Exception {
        signIn("wrong");
        awaitCalls();
        assertEquals(List.of("failure 用户名或密码错误 1", "finish"), events);
    }

    @Test
    public void cancelledCallReachesOnFailureWithMinusOne() throws Exception {
        signIn("123456").cancel();
        awaitCalls();
        assertEquals(List.of("failure 请求已取消 -1", "finish"), events);
    }
}
