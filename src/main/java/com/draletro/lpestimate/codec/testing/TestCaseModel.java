/*
 * Turns the contents of the work directory into test-case descriptors. unzipTestCases extracts the
 * downloaded video archive in place. loadTestCases lists the directory and parses each file name
 * into resolution and frame rate. toVideoLevel then maps a parsed case onto one of four video
 * levels.
 */
package com.draletro.lpestimate.codec.testing;

import android.content.Context;

import com.draletro.lpestimate.VideoLevel;
import com.draletro.lpestimate.config.EstimateConfig;
import com.draletro.lpestimate.util.FileUtil;
import com.draletro.lpestimate.util.Logger;
import com.draletro.lpestimate.util.StringMatchUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TestCaseModel {

  /**
   * The presenter sets finished to true after a case plays, and uses it to pick the next case.
   */
  public static class TestCase {

    public String name;
    public String path;
    public int height;
    public int width;
    public int fps;
    public boolean finished;
  }

  /**
   * Only width 1080 or 720 combined with fps 60 or 30 maps to a level. For example, a 720p case
   * whose frame-rate part was not recognised keeps fps 0 and maps to null.
   */
  public static VideoLevel toVideoLevel(TestCase testCase) {
    if (testCase.width == 1080 && testCase.fps == 60) {
      return VideoLevel.P1080_60;
    } else if (testCase.width == 1080 && testCase.fps == 30) {
      return VideoLevel.P1080_30;
    } else if (testCase.width == 720 && testCase.fps == 60) {
      return VideoLevel.P720_60;
    } else if (testCase.width == 720 && testCase.fps == 30) {
      return VideoLevel.P720_30;

    } else {
      return null;
    }
  }

  /**
   * @param testCasePath path whose file name has the form name-1080p-30fps
   */
  private static TestCase parseTestCase(String testCasePath) {
    // Trace: a path ending in clipA-720p-60fps gives last segment parts [clipA, 720p, 60fps], so
    // name clipA, width 720, height 1280, fps 60. A file name with a fourth hyphen-separated part
    // returns null.
    String[] parts = testCasePath.split("/");
    String[] fileNameParts = parts[parts.length - 1].split("-");
    if (fileNameParts == null || fileNameParts.length != 3) {
      return null;
    }
    TestCase testCase = new TestCase();
    testCase.path = testCasePath;
    testCase.name = fileNameParts[0];
    // The width field holds the shorter side, so 1080p sets width 1080 and height 1920. An
    // unrecognised resolution part leaves both at 0.
    if (StringMatchUtil.matches(fileNameParts[1], "1080p")) {
      testCase.width = 1080;
      testCase.height = 1920;
    } else if (StringMatchUtil.matches(fileNameParts[1], "720p")) {
      testCase.width = 720;
      testCase.height = 1280;
    }
    // An unrecognised frame-rate part leaves fps at 0, and the case is still returned rather than
    // dropped.
    if (StringMatchUtil.matches(fileNameParts[2], "30fps")) {
      testCase.fps = 30;
    } else if (StringMatchUtil.matches(fileNameParts[2], "60fps")) {
      testCase.fps = 60;
    } else {
      return testCase;
    }
    return testCase;

  }

  /**
   * The archive path is the work directory plus the video file name, the same location the network
   * estimator downloads to. Any exception during extraction is printed and turned into false.
   */
  public static boolean unzipTestCases(Context context) {
    try {
      String codecTestZip = EstimateConfig.getWorkDir(context) + File.separator +
                            EstimateConfig.getVideoFileName();
      String unZipTargetFolder = EstimateConfig.getWorkDir(context);
      FileUtil.unZipFolder(codecTestZip, unZipTargetFolder);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }


  /**
   * A missing directory or a failed listing yields an empty list, not null.
   */
  public static List<TestCase> loadTestCases(String dir) {
    File dirFile = new File(dir);
    List<String> list = new ArrayList<>();
    if (dirFile.exists()) {
      File[] files = dirFile.listFiles();
      if (files != null) {
        for (int i = 0; i < files.length; i++) {
          list.add(files[i].getPath());
        }
      }
    }
    Logger.log("TestCaseModel", list.toString());
    List<TestCase> testCases = new ArrayList<>();
    for (String item : list) {
      // Each path is parsed twice; the kept object is the one from the second parse.
      if (parseTestCase(item) != null) {
        testCases.add(parseTestCase(item));
      }
    }

    return testCases;
  }
}
