// Server stand-in: the core routes. LOGIN (loginName, password) signs in and answers the users row as data.
package server;

import java.util.Map;

public class CoreRoutes implements Area {
    @Override
    public void register(Routes routes) {
        routes.open("LOGIN", req -> {
            Map<String, Object> user = Store.find("users", "memberName", req.need("loginName"));
            if (user == null || !Store.same(user.get("password"), req.need("password"))) return Reply.fail("用户名或密码错误");
            req.signIn(user);
            return Reply.ok(user);
        });
    }
}
