package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CfgMessageParserTest {

    private static final String TEMPLATE = "<p>{姓名}，{岗位}，{地点}，{Offer链接}</p>";

    private static Map<String, String> labels() {
        Map<String, String> labels = new LinkedHashMap<>();
        labels.put("candidatename", "姓名");
        labels.put("position", "岗位");
        labels.put("reportaddress", "地点");
        labels.put("offerurl", "Offer链接");
        return labels;
    }

    private static Map<String, Object> params(Object replaceVar, Object urlFlag) {
        Map<String, Object> params = new HashMap<>();
        params.put("candidatename", "李雷");
        params.put("position", 3L);
        params.put("offerurl", "http://o/1");
        params.put("replaceVar", replaceVar);
        params.put("URL_REPLACE_FLAG", urlFlag);
        return params;
    }

    @Test
    void variablesReplacedOnlyWhenAskedAndLinkOnlyWithUrlFlag() {
        EmailMessageParser email = new EmailMessageParser();
        assertEquals(TEMPLATE, email.parseMessage(TEMPLATE, params(null, Boolean.TRUE), labels()));
        assertEquals("<p>李雷，3，{地点}，{Offer链接}</p>", email.parseMessage(TEMPLATE, params("true", Boolean.FALSE), labels()));
        assertEquals("<p>李雷，3，{地点}，http://o/1</p>", email.parseMessage(TEMPLATE, params("true", Boolean.TRUE), labels()));
        assertEquals("", email.parseMessage(null, params("true", Boolean.TRUE), labels()));
    }

    @Test
    void smsDropsHtmlAndSubjectIsAlwaysFilled() {
        assertEquals("李雷，3，{地点}，http://o/1",
                new SmsMessageParser().parseMessage(TEMPLATE, params("true", Boolean.TRUE), labels()));
        assertEquals("李雷的Offer{Offer链接}",
                CfgMsgParserBizHelper.parseEmailTheme("{姓名}的Offer{Offer链接}", labels(), params(null, null)));
    }
}
