// Server stand-in: restock needs (restock), customers' receivable and deposit ledgers (account_flows), recharges,
// collected payments (payments), the caller's wallet (wallet_flows) and payables to hand in (dues), and the documents
// behind ledger rows. Seed rows with daysAgo/hour get their time at start; balances run over each account in time order.
package server;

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

public class FinanceRoutes implements Area {
    @Override
    public void register(Routes routes) {
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        for (String t : List.of("account_flows", "wallet_flows", "dues")) {
            for (Map<String, Object> r : Store.table(t)) {
                if (r.get("daysAgo") instanceof Number n)
                    r.put("time", today + (long) OrderRoutes.num(r.get("hour")) * 3600_000L - n.longValue() * 86400_000L);
                r.put("transactionHour", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time(r))));
            }
        }
        routes.put("GET_RESTOCK", req -> req.page(Store.where("restock", "storeId", req.user().get("storeId")).stream()
                .sorted(Comparator.comparingDouble(r -> OrderRoutes.num(r.get("stock")))).toList()));
        routes.put("GET_RECEIVABLES_LIST", req -> req.page(accounts(req, "receivable")));
        routes.put("GET_CUSTOMER_DEPOSIT_LIST", req -> req.page(accounts(req, "deposit")));
        routes.put("GET_RECEIVABLES_DETAIL", req -> req.page(ledger(req)));
        routes.put("GET_CUSTOMER_DEPOSIT_DETAIL", req -> req.page(ledger(req)));
        routes.put("GET_RECEIVABLES_ORDER_DETAIL", req -> {
            String type = req.need("transactionType");
            Map<String, Object> doc = switch (type) {
                case "1", "12" -> Store.find("recharges", "id", req.need("accountRechargeId"));
                case "5" -> payment(req.need("accountRechargeId"));
                case "6" -> Store.find("return_goods", "billCode", req.need("orderSn"));
                case "11", "99" -> Store.find("transfer_orders", "billCode", req.need("orderSn"));
                case "13", "98" -> Store.find("report_damage_orders", "billCode", req.need("orderSn"));
                default -> null;
            };
            return doc == null ? Reply.fail("单据不存在") : Reply.list(List.of(doc));
        });
        routes.put("COLLECT_OF_MONEY_BALANCE", req -> {
            String channelid = req.need("channelid");
            double balance = Store.where("account_flows", "channelid", channelid).stream().filter(r -> "deposit".equals(r.get("account")))
                    .mapToDouble(r -> OrderRoutes.num(r.get("transactionAmount"))).sum();
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("channelid", channelid);
            out.put("balance", round(balance));
            return Reply.ok(out);
        });
        routes.put("GET_MY_PREPAYMENTS", req -> {
            List<Map<String, Object>> mine = Store.where("wallet_flows", "memberId", req.user().get("memberId"));
            Predicate<Map<String, Object>> keep = span(req).and(r -> req.get("itemTypes", "").isEmpty()
                    || Arrays.asList(req.get("itemTypes").split(",")).contains(OrderRoutes.text(r.get("transactionType"))));
            Map<String, Object> wallet = new LinkedHashMap<>();
            wallet.put("total", false);
            wallet.put("balance", running(mine, "balance").stream().filter(keep).toList());
            wallet.put("rebateBalance", running(mine, "rebate").stream().filter(keep).toList());
            return Reply.list(List.of(wallet));
        });
        routes.put("QUERY_CHARGE_DETAIL", req -> {
            Map<String, Object> doc = "5".equals(req.need("transactionType")) ? payment(req.need("rechargeId"))
                    : Store.where("recharges", "id", req.need("rechargeId")).stream()
                    .filter(r -> Store.same(r.get("account"), req.get("rechargeType", "1"))).findFirst().orElse(null);
            return doc == null ? Reply.fail("单据不存在") : Reply.ok(doc);
        });
        routes.put("QUERY_MY_DUS", req -> {
            List<String> ways = Arrays.asList(req.get("paymentWayIds", "").split(","));
            String state = req.get("payinState", "1");
            List<Map<String, Object>> rows = Store.where("dues", "memberId", req.user().get("memberId")).stream()
                    .filter(span(req)).filter(r -> Store.same(r.get("payinState"), state))
                    .filter(r -> req.get("paymentWayIds", "").isEmpty() || ways.contains(OrderRoutes.text(r.get("paymentWayId"))))
                    .sorted(Comparator.comparingLong(FinanceRoutes::time).reversed())
                    .map(r -> {
                        Map<String, Object> out = new LinkedHashMap<>(r);
                        Map<String, Object> way = Store.find("receipt_methods", "id", r.get("paymentWayId"));
                        out.put("paymentWayName", way == null ? "" : way.get("ReceiptMethod"));
                        return out;
                    }).collect(Collectors.toCollection(ArrayList::new));
            // the first row carries the totals (the list's header row)
            if (!rows.isEmpty()) {
                Map<String, Object> total = new LinkedHashMap<>();
                total.put("totalRow", rows.size());
                total.put("totalAmount", round(rows.stream().mapToDouble(r -> OrderRoutes.num(r.get("transactionAmount"))).sum()));
                rows.add(0, total);
            }
            return Reply.list(rows);
        });
    }

    /** One row per customer of the caller's store with flows in the account: name, address, place and balance. */
    static List<Map<String, Object>> accounts(Req req, String account) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : Store.where("customers", "storeId", req.user().get("storeId"))) {
            List<Map<String, Object>> flows = flows(c.get("channelid"), account);
            if (flows.isEmpty()) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("channelid", c.get("channelid"));
            row.put("channelname", c.get("storeName"));
            row.put("address", OrderRoutes.text(c.get("areaInfo")) + OrderRoutes.text(c.get("addressDetail")));
            row.put("amount", round(flows.stream().mapToDouble(r -> OrderRoutes.num(r.get("transactionAmount"))).sum()));
            row.put("lat", c.get("lat"));
            row.put("lon", c.get("lon"));
            row.put("accountId", account + "-" + OrderRoutes.text(c.get("channelid")));
            out.add(row);
        }
        return out;
    }

    /** The account's flows (accountId "<account>-<channelid>"), newest first, each with the balance after it. */
    static List<Map<String, Object>> ledger(Req req) {
        String[] id = req.need("accountId").split("-", 2);
        if (id.length < 2 || !id[1].equals(req.need("channelid"))) throw new Reply.Fail("账户不存在");
        return running(Store.where("account_flows", "channelid", id[1]), id[0].equals("deposit") ? "deposit" : "receivable");
    }

    static List<Map<String, Object>> flows(Object channelid, String account) {
        return Store.where("account_flows", "channelid", channelid).stream().filter(r -> account.equals(r.get("account"))).toList();
    }

    /** The rows of one account in time order with running balances, returned newest first. */
    static List<Map<String, Object>> running(List<Map<String, Object>> rows, String account) {
        List<Map<String, Object>> out = new ArrayList<>();
        double balance = 0;
        for (Map<String, Object> r : rows.stream().filter(r -> account.equals(r.get("account"))).sorted(Comparator.comparingLong(FinanceRoutes::time)).toList()) {
            balance += OrderRoutes.num(r.get("transactionAmount"));
            Map<String, Object> row = new LinkedHashMap<>(r);
            row.put("balance", round(balance));
            out.add(0, row);
        }
        return out;
    }

    /** filterStartDate / filterEndDate (epoch ms) bound the row's time when sent. */
    static Predicate<Map<String, Object>> span(Req req) {
        long from = (long) OrderRoutes.num(req.get("filterStartDate", "0"));
        long to = (long) OrderRoutes.num(req.get("filterEndDate", String.valueOf(Long.MAX_VALUE)));
        return r -> time(r) >= from && time(r) <= to;
    }

    /** A collected payment with its customer (channelRelation) and receipt method filled in. */
    static Map<String, Object> payment(String id) {
        Map<String, Object> p = Store.find("payments", "id", id);
        if (p == null) return null;
        Map<String, Object> out = new LinkedHashMap<>(p);
        Map<String, Object> c = Store.find("customers", "channelid", p.get("channelid"));
        Map<String, Object> way = Store.find("receipt_methods", "id", p.get("paymentWayId"));
        out.put("channelRelation", c);
        out.put("channelName", c == null ? "" : c.get("storeName"));
        out.put("collectionPaymentWay", way == null ? null : Map.of("id", (long) OrderRoutes.num(way.get("id")), "wayName", way.get("ReceiptMethod")));
        out.put("receiptMethod", way == null ? "" : way.get("ReceiptMethod"));
        return out;
    }

    static long time(Map<String, Object> r) {
        return (long) OrderRoutes.num(r.get("time"));
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
