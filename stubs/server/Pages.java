/*
 * Part of the survey server stand-in: the web pages, small HTML made from the user's state. Links
 * use the production origin, as the real server's would; the pages load the assets (style.css)
 * that the app keeps beside them.
 */
package server;

import java.util.Map;

class Pages {

    static String page(SurveyServer server, String path, Map<String, String> query, SurveyServer.User user) {
        String origin = server.origin();
        switch (path) {
            case "/page/terms":
                return html("Terms", "<p>Answer honestly; one account per person and per device. Points are"
                        + " redeemed only with a verified phone number.</p>");
            case "/page/help":
                return html("Help", "<p>Answer surveys in the Survey tab, then redeem your points in the"
                        + " Redeem tab. Questions? Write to us from Settings.</p>");
        }
        if (user == null)
            return path.startsWith("/page/") || path.startsWith("/survey/") ? html("JakPat", "<p>Please sign in again.</p>") : null;
        String auth = "auth=" + user.token;
        // Links to a tab or a survey carry the tab's own query, as the app's page_urls build it.
        String tabQuery = "?version_code=" + escape(String.valueOf(query.get("version_code"))) + "&amp;lang="
                + escape(String.valueOf(query.get("lang"))) + "&amp;" + auth;
        switch (path) {
            case "/page/home":
                return html("Home", "<p>Hello " + escape(user.account) + "!</p><p><a href=\"" + origin
                        + "/page/help\">How JakPat works</a></p>");
            case "/page/my_page": {
                String body = "<p id=\"points\">" + user.points + " points</p><p>Jakpat ID: "
                        + escape(user.jakpatId.isEmpty() ? "-" : user.jakpatId) + "</p><p>Phone: "
                        + escape(user.phoneNumber == null ? "-" : user.countryCode + user.phoneNumber) + "</p>";
                if (query.containsKey("point"))
                    body += "<p id=\"result\">Survey finished: +" + escape(query.get("point")) + " points</p>";
                return html("My Page", body);
            }
            case "/page/survey": {
                StringBuilder list = new StringBuilder("<ul>");
                for (SurveyServer.Survey survey : server.surveys())
                    list.append("<li><a href=\"").append(origin).append("/survey/").append(survey.id)
                            .append(tabQuery).append("\">").append(escape(survey.title)).append(" (")
                            .append(survey.points).append(" points)</a></li>");
                return html("Surveys", list.append("</ul>").toString());
            }
            case "/page/redeem":
                return html("Redeem", "<p>You have " + user.points + " points to redeem.</p>");
        }
        for (SurveyServer.Survey survey : server.surveys()) {
            if (path.equals("/survey/" + survey.id))
                return html(survey.title, "<p id=\"q1\">Watch <a href=\"https://www.youtube.com/watch?v=" + survey.video
                        + "&amp;question_id=1\">this video</a>.</p>"
                        + "<p id=\"q2\">Install <a href=\"https://play.google.com/store/apps/details?id=" + survey.app
                        + "&amp;question_id=2\">this app</a>.</p>"
                        + "<button onclick=\"android.send('setSurveyPoint', '{&quot;point&quot;:" + survey.points
                        + ",&quot;survey_id&quot;:" + survey.id + "}'); location.href='" + origin + "/page/my_page"
                        + tabQuery + "'\">Finish</button>"
                        + "<button onclick=\"android.send('disableAllButton', ''); android.send('shareSurveyLink',"
                        + " '{&quot;message&quot;:&quot;I answered a JakPat survey&quot;}')\">Share</button>"
                        + "<button onclick=\"android.send('skipShareSurvey', '')\">Skip sharing</button>"
                        + "<script>function surveyItem_questionActionDone(id, kind) {"
                        + " document.getElementById('q' + id).textContent = 'Done (' + kind + ')'; }</script>");
        }
        return null;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title><link rel=\"stylesheet\" href=\"style.css\"></head><body><h1>" + escape(title)
                + "</h1>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
