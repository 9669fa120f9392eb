package com.zenmebex.enhanced_camera_pro;

import a.a.a.a.c_2;
import a.a.a.a.d_2;
import a.a.a.a.a.c;
import a.a.a.a.b.a_2;
import a.a.a.b.g_2;

import android.os.Environment;
import android.text.format.DateFormat;

import java.util.Date;

public class LogConfigurator {
	
	public void configureLogging() {
		
		d_2 loggerContext = (d_2) org.b.d.a();
		
		loggerContext.d();
		
		//log line pattern
		a_2 logLinePattern = new a_2();
		logLinePattern.a(loggerContext);
		// Each file line carries the time to the millisecond, the thread, and the level padded to
		// five characters.
		logLinePattern.a("%d{HH:mm:ss.SSS} [%thread] %-5level - %msg%n");
		logLinePattern.f();
		
		//file name
		String filename = new String();
		// A 14-digit timestamp name, so each call writes to a new file under /applog.
		filename = (String) DateFormat.format("yyyyMMddkkmmss", new Date());
		
		//Appenders
		g_2 fileAppender = new g_2<>();
		fileAppender.a(loggerContext);
			
		fileAppender.b(Environment.getExternalStorageDirectory().getPath() + "/applog/" + filename + ".txt");
		
		fileAppender.a(logLinePattern);
		fileAppender.f();
		
		a_2 consoleLinePattern = new a_2();
		consoleLinePattern.a(loggerContext);
		// Console lines carry only the thread and the message.
		consoleLinePattern.a("[%thread] %msg%n");
		consoleLinePattern.f();
		
		c consoleAppender = new c();
		consoleAppender.a(loggerContext);
		consoleAppender.a(consoleLinePattern);
		consoleAppender.f();	
		
		//final set-up
		c_2 rootLogger = (c_2) org.b.d.a("ROOT");
		rootLogger.a(fileAppender);
		rootLogger.a(consoleAppender);

	}
}
