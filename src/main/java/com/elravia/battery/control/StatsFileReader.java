/*
 * The constructor decodes Base64 constants into a file path and two more values; if decoding fails
 * they stay empty. readEntries() reads that file as tab-separated lines and skips the header row.
 * It turns each remaining row into a StatsEntry stamped with the same elapsedRealtime value. Rows
 * that are too short or hold non-numbers are dropped.
 */
package com.elravia.battery.control;

import android.os.SystemClock;

import com.common.codec.Base64Utils;
import com.common.util.StringUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public final class StatsFileReader {
	/**
	 * Base64 text decoded into filePath; if it is not decoded, the read fails and readEntries()
	 * returns an empty list.
	 */
	private final String encodedPath = "L3Byb2Mvd2FrZWxvY2tz";    
    private String filePath = "";
    private String firstValue = "";
    private String secondValue = "";
    private String encodedValues[] = {
        "dmJ1c19wcmVzZW50", "cG93ZXJtYW5hZ2Vyc2VydmljZQ=="
    };
    public static StatsFileReader instance;

    public StatsFileReader() {
    	try {
    		filePath = new String(Base64Utils.decode(encodedPath.getBytes()));
			firstValue = new String(Base64Utils.decode(encodedValues[0].getBytes()));
			secondValue = new String(Base64Utils.decode(encodedValues[1].getBytes()));
		} catch (Exception e) {
		}
    }
    
    /**
     * Each line becomes an array of fields. If the file cannot be opened it returns an empty list,
     * and if a read fails it returns the lines read so far.
     */
    private static ArrayList readSplitLines(String path, String delim) {
        FileReader reader;
        BufferedReader bufferedReader;
        ArrayList listResults = new ArrayList();

		try {
			String line;
			reader = new FileReader(path);
			bufferedReader = new BufferedReader(reader);
			while((line = bufferedReader.readLine()) != null) {
				
                listResults.add(line.split(delim));
                
            }
            bufferedReader.close();       
        }catch (Exception e) {
		}
        return listResults;
    }

    public final List readEntries() {
        List entries;
        
        entries = new ArrayList();       
        String delim = String.valueOf('\t');
        
        ArrayList lines = readSplitLines(filePath, delim);
        // Read once, so every entry from one call shares the same reference time.
        long now = SystemClock.elapsedRealtime();
        // The first line is a header row
        for(int i = 1; i < lines.size(); i++) {
        	try {
                String nameCols[] = (String[])lines.get(i);
                String name = nameCols[0];
                if(!StringUtils.isEmpty(name))
                    name = name.replace("\"", "");
                int count = Integer.valueOf(nameCols[1]).intValue();
                int expireCount = Integer.valueOf(nameCols[2]).intValue();
                int wakeCount = Integer.valueOf(nameCols[3]).intValue();
                long totalTime = Long.valueOf(nameCols[4]).longValue();
                // Columns 5 to 7 are divided by 1,000,000, while columns 4 and 8 are kept raw; for
                // example, 5000000 becomes 5.
                long maxTime = Long.valueOf(nameCols[5]).longValue() / 1000000L;
                long currentTime = Long.valueOf(nameCols[6]).longValue() / 1000000L;
                long canceledTime = Long.valueOf(nameCols[7]).longValue() / 1000000L;
                long lastTime = Long.valueOf(nameCols[8]).longValue();
                entries.add(new StatsEntry(name, count, expireCount, wakeCount, totalTime, maxTime, currentTime, canceledTime, lastTime, now));
        	} catch(Exception e) {
                // A row with fewer than nine fields or a non-numeric field throws and is skipped.
                continue;
            }
        }
        return entries;
    }
}
