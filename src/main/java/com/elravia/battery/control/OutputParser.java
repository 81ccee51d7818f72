/*
 * Static helpers for parsing lines of command output. parseTokens() removes square brackets,
 * splits on single spaces and keeps only tokens made entirely of ASCII letters and digits. For
 * example, "[a] b-c 12" gives a and 12. Empty input returns null, not an empty list.
 */
package com.elravia.battery.control;

import com.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class OutputParser {
	public static final int STRING_FLAGS[] = {0x1009};

    public static List parseTokens(String line) {
        if(StringUtils.isEmpty(line))
            return null;
        line = line.replaceAll("\\[", "");
        line = line.replaceAll("\\]", "");
        List tokensList;
        tokensList = new ArrayList();
		try{
			String tokens[] = line.trim().split(" ");
	        if(tokens != null)
	        {
	            int i = 0;
	            while(i < tokens.length) 
	            {
	            	String token = tokens[i];
	                if(StringUtils.isEmpty(token) || 
	                		!Pattern.compile("[a-zA-Z1234567890]+").matcher(token).matches()) {
	                    i++;
	                } else {
	                    tokensList.add(token);
	                    i++;
	                }
	            }
	        }
		}catch (Exception e) {
			
		}
        return tokensList;
    }

    /**
     * Returns the text between the first '[' and the last ']'; for example, "x[1 [2]]" gives "1
     * [2]". A line with no ']' returns null.
     */
    public static String extractBracketed(String line) {
        if(StringUtils.isEmpty(line)) {
            return null;
        } else {
            int start;
            int end;
            try {
            	start = line.indexOf('[');
            	end = line.lastIndexOf(']');
            	return line.substring(start + 1, end);
            } catch(IndexOutOfBoundsException exception) {
                return null;
            }
        }
    }

}
