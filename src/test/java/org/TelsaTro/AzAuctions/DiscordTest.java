/*
 * Checks the webhook posts by running a local HTTP receiver, pointing the plugin's webhook url at
 * it and comparing each posted body with the exact expected JSON. Posts are queued by the receiver
 * thread and read with a timeout, since they arrive asynchronously.
 */
package org.TelsaTro.AzAuctions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class DiscordTest extends Host {

    @Test
    void webhookPostsListingAndPurchaseEmbeds() throws Exception {
        BlockingQueue<String> posts = new LinkedBlockingQueue<>();
        // Port 0 lets the system choose a free port, read back later with getAddress when building
        // the url.
        HttpServer receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        receiver.createContext("/hook", ex -> {
            posts.add(ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // 204 with a length of -1 answers with no response body.
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        receiver.start();
        try {
            start();
            run("join Steve", "join Alex", "hand Steve DIAMOND 2", "Steve /ah sell 5");
            // With no url configured yet, listing an item posts nothing within 300 ms.
            assertNull(posts.poll(300, TimeUnit.MILLISECONDS));
            set("discord.yml", "url", "http://127.0.0.1:" + receiver.getAddress().getPort() + "/hook");
            set("discord.yml", "content", "top");
            set("discord.yml", "auction-start.fields.field10.name", "Ten");
            set("discord.yml", "auction-start.fields.field10.value", "10");
            set("discord.yml", "auction-start.fields.broken.name", "no value");
            set("discord.yml", "auction-buy.content", "Sold:\n%item%");
            // Restart so the plugin rereads discord.yml.
            restart();
            // The name turns into Say "hi"\ in the item; in the JSON the quotes become \" and the
            // backslash \\.
            run("join Steve", "join Alex", "hand Steve DIAMOND 2 name=Say_\"hi\"\\", "Steve /ah sell 5");
            // The custom field with a name but no value is left out, and field10 comes after
            // Seller and Price, not inline.
            assertEquals("POST {\"content\":\"top\",\"embeds\":[{\"color\":16745984,\"description\":\"**Steve** is selling 2 x Say \\\"hi\\\"\\\\ for 5.00\","
                    + "\"title\":\"New listing\",\"footer\":{\"text\":\"AzAuctions\"},\"fields\":[{\"name\":\"Seller\",\"value\":\"Steve\",\"inline\":true},"
                    + "{\"name\":\"Price\",\"value\":\"5.00\",\"inline\":true},{\"name\":\"Ten\",\"value\":\"10\",\"inline\":false}]}]}",
                    posts.poll(5, TimeUnit.SECONDS));
            run("Alex /ah", "click Alex 0", "click Alex 11");
            // The purchase embed uses its own content in place of the top-level one, with the
            // newline escaped as \n.
            assertEquals("POST {\"content\":\"Sold:\\nSay \\\"hi\\\"\\\\\",\"embeds\":[{\"color\":5635925,\"description\":\"**Alex** bought 2 x Say \\\"hi\\\"\\\\ "
                    + "from **Steve** for 5.00\",\"title\":\"Item sold\",\"footer\":{\"text\":\"AzAuctions\"}}]}", posts.poll(5, TimeUnit.SECONDS));
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            receiver.stop(0);
        }
    }
}
