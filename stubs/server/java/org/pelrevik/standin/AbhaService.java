/*
 * Stands in for the ABHA (NDHM) identity service behind the state server's ndhm/ routes, for this machine's runs and
 * tests: Aadhaar OTP by "SMS" (printed on stdout), ABHA profile from standin/abha-residents.json, card, link.
 */
package org.pelrevik.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import javax.imageio.ImageIO;

/**
 * Answers the ndhm/ identity routes from a fixed set of residents keyed by Aadhaar number.
 * generateOtp opens a transaction that holds a random six-digit OTP. createHealthId checks that
 * OTP and issues a token that maps back to the transaction, and downloadHealthId and linkHealthId
 * accept only such a token. All state is kept in plain maps with no locking of its own, so it is
 * lost on restart; StandInServer calls it only from its synchronized methods.
 */
class AbhaService {

    private final JsonObject residents;
    /** txnId -> {aadhaar, otp} */
    private final Map<String, String[]> txns = new HashMap<>();
    private final Map<String, String> lastOtp = new HashMap<>();
    /** token -> txnId */
    private final Map<String, String> tokens = new HashMap<>();
    /** Aadhaar numbers whose ABHA was created here. */
    private final Set<String> created = new HashSet<>();

    AbhaService() {
        try {
            residents = (JsonObject) StandInServer.resource("standin/abha-residents.json");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    String lastOtp(String aadhaar) {
        return lastOtp.get(aadhaar);
    }

    StandInServer.Reply route(String path, String body, String token) throws IOException {
        JsonElement in = StandInServer.parse(body);
        switch (path) {
            case "ndhm/generateOtp": {
                String aadhaar = StandInServer.find(in, "aadhaar");
                if (aadhaar == null || !residents.has(aadhaar)) return error(404, "Aadhaar number not found");
                String txnId = UUID.randomUUID().toString();
                String otp = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
                txns.put(txnId, new String[]{aadhaar, otp});
                lastOtp.put(aadhaar, otp);
                System.out.println("SMS to " + masked(aadhaar) + ": OTP " + otp);
                return StandInServer.json(200, StandInServer.obj("txnId", txnId, "mobileNumber", masked(aadhaar)));
            }
            case "ndhm/createHealthId": {
                String txnId = StandInServer.find(in, "txnId");
                String[] txn = txnId != null ? txns.get(txnId) : null;
                if (txn == null) return error(400, "Invalid transaction");
                if (!txn[1].equals(StandInServer.find(in, "otp"))) return error(400, "Invalid OTP");
                JsonObject profile = residents.getAsJsonObject(txn[0]).deepCopy();
                String newToken = UUID.randomUUID().toString();
                tokens.put(newToken, txnId);
                profile.addProperty("token", newToken);
                profile.addProperty("new", created.add(txn[0]));
                return StandInServer.json(200, profile);
            }
            case "ndhm/downloadHealthId": {
                String[] txn = token != null && tokens.containsKey(token) ? txns.get(tokens.get(token)) : null;
                if (txn == null) return error(401, "Invalid token");
                return new StandInServer.Reply(200, "text/plain", card(residents.getAsJsonObject(txn[0])));
            }
            case "ndhm/linkHealthId": {
                String userToken = StandInServer.find(in, "userToken");
                String txnId = userToken != null ? tokens.get(userToken) : null;
                if (txnId == null) return error(401, "Invalid token");
                return StandInServer.json(200, StandInServer.obj("status", "linked", "txnId", txnId,
                        "mobileNumber", masked(txns.get(txnId)[0])));
            }
            default:
                return error(404, "Unknown route: " + path);
        }
    }

    private String masked(String aadhaar) {
        String mobile = residents.getAsJsonObject(aadhaar).get("mobile").getAsString();
        return "******" + mobile.substring(mobile.length() - 4);
    }

    private static StandInServer.Reply error(int code, String message) {
        JsonArray details = new JsonArray();
        details.add(StandInServer.obj("message", message));
        JsonObject o = new JsonObject();
        o.add("details", details);
        return StandInServer.json(code, o);
    }

    /** A 300x180 PNG, Base64: a band coloured by gender and one bar per digit of the ABHA number (no fonts needed). */
    private static String card(JsonObject profile) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(300, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 300, 180);
        g.setColor("F".equals(profile.get("gender").getAsString()) ? new Color(0xC2185B) : new Color(0x1565C0));
        g.fillRect(0, 0, 300, 36);
        String digits = profile.get("healthIdNumber").getAsString().replaceAll("\\D", "");
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(i) - '0';
            g.setColor(new Color(25 * d, 110, 255 - 25 * d));
            g.fillRect(10 + i * 20, 60, 16, 20 + d * 8);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
