/*
 * Keeps a static registry that maps server event names to the single handler instance that formats
 * each answer; getAnswers returns the live map itself.
 */
package org.syvotor.protocol;

import java.util.HashMap;

public class AnswerProtocol {
    private static HashMap<String,MainProtocol> answers= new HashMap<>();

    public static void load(){
        // The size check makes repeated load calls no-ops, so the handler instances are created
        // once.
        if(answers.size()==0) {
            answers.put("Error",new ErrorProtocol());
            answers.put("Initialize",new InitializeProtocol());
            answers.put("OrdersStatus",new OrdersStatusProtocol());
            answers.put("Ping",new PingProtocol());
        }
    }

    public static HashMap<String,MainProtocol> getAnswers(){
        return answers;
    }
}
