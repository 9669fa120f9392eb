/*
 * Replaces the logback setup with two outputs on the root logger. One is a file under applog on
 * primary external storage, with time, thread and level on each line. The other is the Android
 * log, with thread and message only. Both activities call it from onCreate when the debugging
 * preference is on.
 */
package com.zenmebex.enhanced_camera_pro;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;

import android.os.Environment;
import android.text.format.DateFormat;

import java.util.Date;

public class LogConfigurator {
	
	public void configureLogging() {
		
		LoggerContext loggerContext = (LoggerContext) org.slf4j.LoggerFactory.getILoggerFactory();
		
		// Reset drops appenders and settings from any earlier setup, so a second call leaves two
		// appenders, not four.
		loggerContext.reset();
		
		//log line pattern
		PatternLayoutEncoder logLinePattern = new PatternLayoutEncoder();
		logLinePattern.setContext(loggerContext);
		logLinePattern.setPattern("%d{HH:mm:ss.SSS} [%thread] %-5level - %msg%n");
		// Each encoder is started before the appender that uses it starts.
		logLinePattern.start();
		
		//file name
		// A 14-digit timestamp name, so each call writes to a new file under /applog.
		String filename = (String) DateFormat.format("yyyyMMddkkmmss", new Date());
		
		//Appenders
		FileAppender<ILoggingEvent> fileAppender = new FileAppender<>();
		fileAppender.setContext(loggerContext);
			
		fileAppender.setFile(Environment.getExternalStorageDirectory().getPath() + "/applog/" + filename + ".txt");
		
		fileAppender.setEncoder(logLinePattern);
		fileAppender.start();
		
		PatternLayoutEncoder consoleLinePattern = new PatternLayoutEncoder();
		consoleLinePattern.setContext(loggerContext);
		consoleLinePattern.setPattern("[%thread] %msg%n");
		consoleLinePattern.start();
		
		LogcatAppender consoleAppender = new LogcatAppender();
		consoleAppender.setContext(loggerContext);
		consoleAppender.setEncoder(consoleLinePattern);
		consoleAppender.start();	
		
		//final set-up
		Logger rootLogger = (Logger) org.slf4j.LoggerFactory.getLogger("ROOT");
		// Attached to the root, so every logger in the app writes to both outputs.
		rootLogger.addAppender(fileAppender);
		rootLogger.addAppender(consoleAppender);

	}
}
