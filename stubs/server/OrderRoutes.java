// Server stand-in: sales orders (tables customers, customer_addresses, goods, orders, return_cash, return_goods_coupons,
// distributions): the customer's goods and addresses, order confirmation (promotions, whole-order discount, rebate),
// coupons, placing normal and special-price orders, my orders / store orders with filters, detail, cancel, batch
// approval, delivery-person choice and merging orders for shipping.
package server;

import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class OrderRoutes implements Area {
    static final Map<Integer, String> STATES = new LinkedHashMap<>();

    static {
        STATES.put(10, "已提交");
        STATES.put(20, "已审核");
        STATES.put(25, "部分发货");
        STATES.put(30, "已发货");
        STATES.put(70, "已签收");
        STATES.put(0, "已取消");
        STATES.put(99, "已驳回");
    }

    /** Promotion of goods 1 (its promotionPolicyStr): 10 boxes or more take 20 off, and each 10 boxes earn a gift of 1 box of goods 2 or 7. */
    static final long PROMO_GOODS = 1;

    @Override
    public void register(Routes routes) {
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        for (Map<String, Object> o : Store.table("orders")) {
            if (o.get("daysAgo") instanceof Number n) o.put("addTime", String.valueOf(today + 9 * 3600_000L - n.longValue() * 86400_000L));
        }
        routes.put("ORDER_MANAGER_CHANNEL_LIST", req -> Reply.list(Store.where("customers", "storeId", req.user().get("storeId"))));
        routes.put("MANAGER_ADDRESS", req -> req.page(Store.where("customer_addresses", "memberId", req.need("memberId"))));
        routes.put("CustomerGoods", req -> {
            customer(req.need("memberId"));
            String store = req.get("storeId", text(req.user().get("storeId")));
            boolean noBags = "0".equals(req.get("showGiftBag"));
            return req.page(Store.where("goods", "storeId", store).stream()
                    .filter(g -> !(noBags && Boolean.TRUE.equals(g.get("bag")))).map(g -> {
                        Map<String, Object> d = new LinkedHashMap<>(g);
                        d.put("packingNum", g.get("packingUnitNum"));
                        d.put("packingUnitNum", 0);
                        return d;
                    }).collect(Collectors.toList()));
        });
        routes.put("CONFIRM_ORDER", req -> Reply.list(List.of(confirm(customer(req.need("memberId")), cart(req.get("goodsJson")), false))));
        routes.put("CONFIRM_ORDER_REBATE", req -> Reply.list(List.of(confirm(customer(req.need("memberId")), cart(req.get("goodsJson")), true))));
        routes.put("RebateAmount", req -> Reply.ok(Map.of("rebateBalance", num(customer(req.need("customerId")).get("rebateBalance")))));
        routes.put("COUNT_ORDER_REBATE_AMOUNT", req -> {
            Map<String, Object> c = customer(req.need("customerId"));
            return Reply.ok(Map.of("amount", rebate(c, total(cart(req.get("goodsJson"))))));
        });
        routes.put("GET_RETURN_CASH_LIST_V2", req -> Reply.list(coupons("return_cash", req)));
        routes.put("GET_RETURN_GOODS_LIST_V2", req -> Reply.list(coupons("return_goods_coupons", req)));
        routes.put("ADD_ORDER", OrderRoutes::addOrder);
        routes.put("SAVE_SPECIAL_ORDER", req -> {
            Map<String, Object> c = customer(req.need("buyerId"));
            List<Map<String, Object>> lines = cart(req.get("goodsJson"));
            for (Map<String, Object> l : lines) {
                if (num(l.get("goodsPayPrice")) <= 0) throw new Reply.Fail("请填写" + l.get("goodsName") + "的特价");
                l.put("goodsPrice", num(l.get("goodsPayPrice")));
                l.put("goodsNum", count(l));
                l.put("goodsTotalAmount", num(l.get("goodsPayPrice")) * count(l));
            }
            double amount = lines.stream().mapToDouble(l -> num(l.get("goodsTotalAmount"))).sum();
            Map<String, Object> o = newOrder(req, c, address(req, c), lines, 3, amount);
            return Reply.ok(Store.insert("orders", o));
        });
        routes.put("ORDER_STATE", req -> Reply.list(STATES.entrySet().stream()
                .map(e -> Map.of("id", String.valueOf(e.getKey()), "title", e.getValue())).collect(Collectors.toList())));
        routes.put("ORDER_LIST_V3", req -> req.page(orders(req, o -> Store.same(o.get("memberId"), req.user().get("memberId"))
                && (req.get("orderStyle") == null || Store.same(o.get("orderStyle"), req.get("orderStyle")))
                && match(o.get("customerId"), req.get("customerId")) && match(o.get("orderState"), req.get("status")),
                req.get("begin"), req.get("end"))));
        routes.put("ORDER_MANAGER_LIST", req -> req.page(orders(req, o -> Store.same(o.get("storeId"), req.user().get("storeId"))
                && match(o.get("customerId"), req.get("orderStoreId")) && match(o.get("orderState"), req.get("orderState")),
                req.get("orderStartTime"), req.get("orderEndTime"))));
        routes.put("ORDER_DETAIL", req -> Reply.ok(order("orderId", req.need("orderid"))));
        routes.put("CANCEL_ORDER", req -> {
            Map<String, Object> o = order("orderSn", req.need("ordersn"));
            if (!Boolean.TRUE.equals(o.get("cancelable"))) throw new Reply.Fail("该订单当前状态不能取消");
            setState(o, 0);
            return Reply.ok(null);
        });
        routes.put("ORDER_EXAMINE_LIST", req -> {
            List<Map<String, Object>> list = byIds(req);
            if (list.stream().anyMatch(o -> !Store.same(o.get("orderState"), 10))) throw new Reply.Fail("只能审核已提交的订单");
            int state = "1".equals(req.get("operationId", "1")) ? 20 : 99;
            for (Map<String, Object> o : list) {
                setState(o, state);
                o.put("remarks", req.get("remarks", ""));
            }
            return Reply.ok(null);
        });
        routes.put("ORDER_DISTRIBUTION", req -> {
            order("orderId", req.need("orderId"));
            return Reply.list(Store.where("users", "storeId", req.user().get("storeId")).stream()
                    .map(u -> Map.of("id", text(u.get("memberId")), "name", text(u.get("memberTruename")))).collect(Collectors.toList()));
        });
        routes.put("DISTRIBUTION_SAVE", req -> {
            List<Map<String, Object>> list = byIds(req);
            if (list.stream().anyMatch(o -> !Store.same(o.get("orderState"), 10) && !Store.same(o.get("orderState"), 20)))
                throw new Reply.Fail("只能合并未发货的订单");
            for (Map<String, Object> d : Store.table("distributions"))
                for (Map<String, Object> o : list)
                    if (((List<?>) d.get("orderIds")).stream().anyMatch(id -> Store.same(id, o.get("orderId")))) throw new Reply.Fail(o.get("orderSn") + "已合单");
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("staffId", req.get("staffId", text(req.user().get("memberId"))));
            d.put("orderIds", list.stream().map(o -> text(o.get("orderId"))).collect(Collectors.toList()));
            d.put("addTime", System.currentTimeMillis());
            Store.insert("distributions", d);
            for (Map<String, Object> o : list) setState(o, 20);
            return Reply.ok(d);
        });
    }

    static Map<String, Object> customer(String memberId) {
        Map<String, Object> c = Store.find("customers", "memberId", memberId);
        if (c == null) throw new Reply.Fail("客户不存在");
        return c;
    }

    static Map<String, Object> order(String field, String value) {
        Map<String, Object> o = Store.find("orders", field, value);
        if (o == null) throw new Reply.Fail("订单不存在");
        return o;
    }

    static List<Map<String, Object>> byIds(Req req) {
        List<Map<String, Object>> list = Arrays.stream(req.need("orderIds[]").split(",")).map(String::trim)
                .map(id -> order("orderId", id)).collect(Collectors.toList());
        if (list.stream().anyMatch(o -> !Store.same(o.get("storeId"), req.user().get("storeId")))) throw new Reply.Fail("无权操作该订单");
        return list;
    }

    static void setState(Map<String, Object> o, int state) {
        o.put("orderState", state);
        o.put("stateId", state);
        o.put("stateName", STATES.get(state));
        o.put("cancelable", state == 10);
    }

    /** Rows passing the filter, added between the from/to epoch ms (inclusive) when given, newest first. */
    static List<Map<String, Object>> orders(Req req, Predicate<Map<String, Object>> filter, String from, String to) {
        long lo = from == null || from.isEmpty() ? Long.MIN_VALUE : Long.parseLong(from);
        long hi = to == null || to.isEmpty() ? Long.MAX_VALUE : Long.parseLong(to);
        return Store.table("orders").stream().filter(filter)
                .filter(o -> match(o.get("type"), req.get("orderType")))
                .filter(o -> { long t = Long.parseLong(text(o.get("addTime"))); return t >= lo && t <= hi; })
                .sorted(Comparator.comparing((Map<String, Object> o) -> Long.parseLong(text(o.get("addTime")))).reversed())
                .collect(Collectors.toList());
    }

    static boolean match(Object value, String wanted) {
        return wanted == null || wanted.isEmpty() || Store.same(value, wanted);
    }

    /** The posted cart (goodsJson): each line is matched to its goods row, whose price wins; lack goods are refused. */
    static List<Map<String, Object>> cart(String json) {
        List<Map<String, Object>> lines = json == null || json.isEmpty() ? new ArrayList<>()
                : Store.GSON.fromJson(json, new TypeToken<List<Map<String, Object>>>() { }.getType());
        if (lines.isEmpty()) throw new Reply.Fail("请选择商品");
        for (Map<String, Object> l : lines) {
            Map<String, Object> g = Store.find("goods", "goodsId", l.get("goodsId"));
            if (g == null) throw new Reply.Fail("商品不存在");
            if (Boolean.TRUE.equals(g.get("lack"))) throw new Reply.Fail(g.get("goodsName") + "缺货");
            if (count(l) <= 0) throw new Reply.Fail(g.get("goodsName") + "数量必须大于0");
            for (String k : List.of("goodsName", "goodsImage", "currenctUnit", "currentUnit", "specialPrice", "specialStorage", "bag", "giftGoodsList", "seId"))
                l.put(k, g.get(k));
            double price = price(g);
            l.put("goodsPrice", price);
            l.put("goodsNum", count(l));
            l.put("goodsTotalAmount", price * count(l));
        }
        return lines;
    }

    static double price(Map<String, Object> g) {
        return Boolean.TRUE.equals(g.get("specialPrice")) ? num(g.get("goodsSpecialPrice")) : num(g.get("goodsStorePrice"));
    }

    static int count(Map<String, Object> line) {
        double c = num(line.get("count"));
        return (int) (c > 0 ? c : num(line.get("goodsNum")));
    }

    static double total(List<Map<String, Object>> lines) {
        return lines.stream().mapToDouble(l -> num(l.get("goodsTotalAmount"))).sum();
    }

    /** Rebate usable on an order of this amount: its percent of the amount, at most the customer's balance. */
    static double rebate(Map<String, Object> c, double amount) {
        return Math.min(num(c.get("rebateBalance")), amount * num(c.get("rebatePercent")) / 100);
    }

    /** ConformResult: promotion discounts and gifts, whole-order discount, order amounts by range ("1" normal, "2" special price), rebate terms. */
    static Map<String, Object> confirm(Map<String, Object> c, List<Map<String, Object>> lines, boolean rebateGoods) {
        Map<String, Object> r = new LinkedHashMap<>();
        List<Map<String, Object>> dis = new ArrayList<>();
        List<Map<String, Object>> gifts = new ArrayList<>();
        int promoBoxes = lines.stream().filter(l -> Store.same(l.get("goodsId"), PROMO_GOODS)).mapToInt(OrderRoutes::count).sum();
        if (promoBoxes >= 10 && !rebateGoods) {
            dis.add(Map.of("disAmount", -20.0, "strategyId", 1, "strategyName", "满减", "strategyStr", "纯净水满10箱减20元", "strategyType", 1, "type", 1));
        }
        if (promoBoxes >= 10) {
            List<Map<String, Object>> choice = new ArrayList<>();
            for (long id : new long[]{2, 7}) {
                Map<String, Object> g = new LinkedHashMap<>(Store.find("goods", "goodsId", id));
                g.put("count", promoBoxes / 10);
                g.put("goodsNum", promoBoxes / 10);
                choice.add(g);
            }
            gifts.add(Map.of("strategyId", rebateGoods ? 2 : 1, "strategyName", "满赠", "strategyStr", "纯净水每10箱赠1箱", "goodsArray", choice, "selectedIndex", 0));
        }
        double normal = lines.stream().filter(l -> !Boolean.TRUE.equals(l.get("specialPrice"))).mapToDouble(l -> num(l.get("goodsTotalAmount"))).sum();
        r.put("amountDis", dis);
        r.put("giftList", gifts);
        r.put("discount", num(c.get("discount")));
        r.put("orderAmount", Map.of("1", normal, "2", total(lines) - normal));
        r.put("rebatePercent", num(c.get("rebatePercent")));
        r.put("rebateTypeList", List.of(Map.of("id", 1, "categoryName", "年度返利"), Map.of("id", 2, "categoryName", "季度返利")));
        r.put("chooseRebateType", num(c.get("rebateBalance")) > 0);
        r.put("overRebate", false);
        r.put("chooseRebate", !Boolean.FALSE.equals(c.get("chooseRebate")));
        return r;
    }

    /** The customer's coupons (storeId = its memberId); isExpired=false drops those past their end. */
    static List<Map<String, Object>> coupons(String table, Req req) {
        long now = System.currentTimeMillis();
        return Store.where(table, "memberId", req.need("storeId")).stream()
                .filter(cp -> !"false".equals(req.get("isExpired")) || num(cp.get("endTimeDate")) >= now).collect(Collectors.toList());
    }

    static Map<String, Object> address(Req req, Map<String, Object> c) {
        Map<String, Object> a = Store.find("customer_addresses", "addressId", req.need("addressId"));
        if (a == null || !Store.same(a.get("memberId"), c.get("memberId"))) throw new Reply.Fail("收货地址无效");
        return a;
    }

    static Map<String, Object> newOrder(Req req, Map<String, Object> c, Map<String, Object> address, List<Map<String, Object>> lines, int style, double amount) {
        Map<String, Object> o = new LinkedHashMap<>();
        long id = Store.table("orders").stream().mapToLong(r -> Long.parseLong(text(r.get("orderId")))).max().orElse(0) + 1;
        o.put("orderId", String.valueOf(id));
        o.put("orderSn", "SO" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", id));
        o.put("addTime", String.valueOf(System.currentTimeMillis()));
        o.put("memberId", req.user().get("memberId"));
        o.put("storeId", req.user().get("storeId"));
        o.put("customerId", c.get("memberId"));
        o.put("channelName", c.get("storeName"));
        o.put("type", c.get("memberType"));
        o.put("orderStyle", style);
        setState(o, 10);
        o.put("priority", req.getInt("priority", 1));
        o.put("address", address);
        o.put("orderGoodsList", lines);
        o.put("giftList", new ArrayList<>());
        o.put("rebateGoodsList", new ArrayList<>());
        o.put("discountList", new ArrayList<>());
        o.put("operationItemList", new ArrayList<>());
        o.put("goodsAmount", total(lines));
        o.put("totalAmount", total(lines));
        o.put("orderAmount", amount);
        o.put("actualAmount", amount);
        o.put("pendingAmount", amount);
        o.put("orderPaid", 0);
        o.put("memo", req.get("memo", ""));
        return o;
    }

    static Reply addOrder(Req req) {
        Map<String, Object> c = customer(req.need("customerId"));
        Map<String, Object> address = address(req, c);
        List<Map<String, Object>> lines = cart(req.get("goodsJson"));
        boolean invoice = "true".equals(req.get("needInvoice"));
        if (invoice) {
            req.need("invoiceTitle");
            req.need("taxpayerNum");
        }
        Map<String, Object> conf = confirm(c, lines, false);
        double goods = total(lines);
        double promo = ((List<?>) conf.get("amountDis")).stream().mapToDouble(d -> Math.abs(num(((Map<?, ?>) d).get("disAmount")))).sum();
        List<Map<String, Object>> discounts = new ArrayList<>();
        if (promo > 0) discounts.add(Map.of("label", "促销优惠", "value", promo));
        double cash = 0;
        if (!req.get("cashCouponId", "").isEmpty()) {
            Map<String, Object> cp = Store.find("return_cash", "id", req.get("cashCouponId"));
            if (cp == null || !Store.same(cp.get("memberId"), c.get("memberId")) || !Boolean.TRUE.equals(cp.get("available")))
                throw new Reply.Fail("返现券不可用");
            @SuppressWarnings("unchecked") Map<String, Double> amounts = (Map<String, Double>) conf.get("orderAmount");
            double range = Arrays.stream(text(cp.get("rang")).split(",")).mapToDouble(k -> amounts.getOrDefault(k, 0.0)).sum();
            if (range < num(cp.get("limitAmount"))) throw new Reply.Fail("未达到返现券使用金额");
            cash = Math.min(num(cp.get("balance")), Store.same(cp.get("cashType"), 1) ? range * num(cp.get("usePercent")) / 100 : num(cp.get("balance")));
            cp.put("balance", num(cp.get("balance")) - cash);
            if (!Boolean.TRUE.equals(cp.get("multipleUse")) || num(cp.get("balance")) <= 0) cp.put("available", false);
        }
        List<Map<String, Object>> returned = new ArrayList<>();
        if (!req.get("goodsCouponId", "").isEmpty()) {
            Map<String, Object> cp = Store.find("return_goods_coupons", "id", req.get("goodsCouponId"));
            if (cp == null || !Store.same(cp.get("memberId"), c.get("memberId")) || !Boolean.TRUE.equals(cp.get("available")))
                throw new Reply.Fail("返货券不可用");
            cp.put("available", false);
            returned = Store.GSON.fromJson(req.get("goodsCouponGoodsJson", "[]"), new TypeToken<List<Map<String, Object>>>() { }.getType());
        }
        double amount = Math.max(0, goods - promo - cash);
        double whole = amount * num(c.get("discount")) / 100;
        if (whole > 0) discounts.add(Map.of("label", "整单优惠", "value", whole));
        amount -= whole;
        List<Map<String, Object>> rebateGoods = Store.GSON.fromJson(req.get("goodsRebateGoodsJson", "[]"), new TypeToken<List<Map<String, Object>>>() { }.getType());
        double rebate;
        if (Boolean.TRUE.equals(conf.get("chooseRebate"))) {
            rebate = 0;
            for (Map<String, Object> g : rebateGoods) {
                Map<String, Object> row = Store.find("goods", "goodsId", g.get("goodsId"));
                if (row == null) throw new Reply.Fail("商品不存在");
                rebate += price(row) * count(g);
            }
            if (rebate > rebate(c, goods) + 1e-6) throw new Reply.Fail("返利商品超出可用返利", 5);
        } else {
            rebate = rebate(c, goods);
            amount -= rebate;
        }
        c.put("rebateBalance", num(c.get("rebateBalance")) - rebate);
        Map<String, Object> o = newOrder(req, c, address, lines, req.getInt("orderStyle", req.getInt("orderType", 1)), Math.max(0, amount - num(req.get("reliefAmount"))));
        // a car sale settles on the spot: wipe-zero (reliefAmount), the amount paid and its method
        o.put("reliefAmount", num(req.get("reliefAmount")));
        o.put("orderPaid", num(req.get("ordePaid")));
        o.put("pendingAmount", num(o.get("orderAmount")) - num(req.get("ordePaid")));
        o.put("paymentWayId", req.get("paymentWayId", ""));
        o.put("goodsAmount", goods);
        o.put("promoPrice", promo);
        o.put("cashCouponAmount", cash);
        o.put("rebateAmount", rebate);
        o.put("rebateGoodsAmount", Boolean.TRUE.equals(conf.get("chooseRebate")) ? rebate : 0);
        o.put("rebateGoodsList", rebateGoods);
        o.put("returnGoodsList", returned);
        o.put("discountList", discounts);
        o.put("giftList", gifts(conf, req.get("strategyGoodsMap", "{}")));
        o.put("hasCash", cash > 0);
        o.put("needInvoice", invoice);
        for (String k : List.of("invoiceType", "invoiceTitle", "taxpayerNum", "openingBank", "bankAccount", "invoiceTel", "invoiceAddress"))
            o.put(k, invoice ? req.get(k, "") : "");
        return Reply.ok(Store.insert("orders", o));
    }

    /** The promotion gifts: per strategy the goods chosen in strategyGoodsMap (strategyId → seId), else the first. */
    static List<Map<String, Object>> gifts(Map<String, Object> conf, String chosenJson) {
        Map<String, Object> chosen = Store.GSON.fromJson(chosenJson, new TypeToken<Map<String, Object>>() { }.getType());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : (List<?>) conf.get("giftList")) {
            Map<?, ?> gift = (Map<?, ?>) o;
            @SuppressWarnings("unchecked") List<Map<String, Object>> goods = (List<Map<String, Object>>) gift.get("goodsArray");
            Object pick = chosen == null ? null : chosen.get(text(gift.get("strategyId")));
            out.add(goods.stream().filter(g -> Store.same(g.get("seId"), pick)).findFirst().orElse(goods.get(0)));
        }
        return out;
    }

    static double num(Object o) {
        if (o instanceof Number n) return n.doubleValue();
        try {
            return o == null ? 0 : Double.parseDouble(o.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String text(Object o) {
        return o == null ? "" : Store.text(o);
    }
}
