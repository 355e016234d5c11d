/*
 * Resizes, mattes, borders, rotates, combines and prints JPEG images by running external Windows
 * executables from the Java runtime's bin folder, or from its parent folder for CreateMontage.
 * Every operation builds one command string: the tool path, then option flags, with each file name
 * passed through quoteArg, and hands it to Runtime.exec. Most methods block on waitFor and report
 * the tool's exit value, or -1 (false) when the tool cannot be started; ASISaveBestFitBorder,
 * ASIRestoreNoBorder and PrintJpg then throw, and their callers ask for a reinstall.
 * CreatePaperCube, CreatePrintMatrix and Rotate instead return the running
 * Process, so the caller must wait for it. A static border-parameter string is shared by all
 * callers: borderASI replaces it after a successful run, and several commands append it to their
 * own options.
 */
import java.awt.Color;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class TVImageEdit
{
	private int m_hwnd;
	private String m_title;
    private Frame m_parent;
	private String m_inputFilename = "";
	private String m_outputFilename = "";
	/**
	 * Shared by every instance and every static method. borderASI, ASISaveBestFitBorder,
	 * ASIeditJPGBorder and ASIRestoreBorder append it to their commands, and ASIBorderEditParams
	 * splices it into a saved command. borderASI overwrites it, and so does setBorder. When it is
	 * null those methods leave it out, and ASISaveBestFitBorder then sends a white -c colour
	 * instead.
	 */
	private static String m_borderParams =
    "-k 2 -l 0 1 -37 0 400 0 0 0 0 32768 Arial [text] -j 50 -y 2 -m 4 -c 16777215";
	
	public TVImageEdit(Frame parent)
	{
        m_parent = parent;
	}
	
	public TVImageEdit(Frame parent, String str)
	{
        m_parent = parent;
        m_title = str;
	}


	public void setFile(String filename)
	{
        m_inputFilename = filename;
	}

	public String getFile()
	{
		return m_inputFilename;
	}

	/*
	  Quotes one argument for the Windows command line so that spaces,
	  quotes and backslashes reach the tool as a single argument.
	*/
	private static String quoteArg(String arg)
	{
		// String.valueOf turns a null argument into the text "null", so a quoted string is always
		// returned.
		String text = String.valueOf(arg);
		StringBuffer quoted = new StringBuffer("\"");
		// Counts the backslashes seen since the last other character. They are held back because
		// how many to write depends on what follows them.
		int backslashes = 0;
		for(int i = 0; i < text.length(); i++)
			{
			char c = text.charAt(i);
			if(c == '\\')
				{
				backslashes++;
				continue;
				}
			// Backslashes before a quote are doubled and one more escapes the quote itself. For
			// example, a\" becomes a followed by three backslashes and the quote.
			if(c == '"')
				backslashes = backslashes*2+1;
			// Before any ordinary character the held backslashes are written unchanged, so C:\a
			// stays C:\a inside the quotes.
			for(; backslashes > 0; backslashes--)
				quoted.append('\\');
			quoted.append(c);
			}
		// Trailing backslashes are doubled so they cannot escape the closing quote. For example,
		// C:\dir\ becomes "C:\dir\\".
		for(backslashes *= 2; backslashes > 0; backslashes--)
			quoted.append('\\');
		quoted.append('"');
		return quoted.toString();
	}

	
	static public String getBorder()
	{
		System.out.println("Get border:\n"+m_borderParams);
		return m_borderParams;
	}
	

	static public void setBorder(String params)
	{
		System.out.println("Set border:\n"+m_borderParams);
		m_borderParams = params;
	}
	


	public boolean editIsMatted(String params)
	{
		// Takes the text between the first "-m" and the first "-w" as the matte value, so params
		// must contain both, with -m first. For example, "-m 4 -w 300 300" yields "4" and true,
		// and "-m 0 -w 300 300" yields false.
		String matteStr = params.substring(params.indexOf("-m")+2,params.indexOf("-w")).trim();
		try {
			int matte = Integer.parseInt(matteStr);
			if(matte !=0)
				return true;
			else
				return false;
			}
		catch(NumberFormatException e)
			{
			// can't tell, so assume it is matted
			return true;
			}
	}

/*
  Save best fit image in a file.
*/

	public static int SaveBestFit(String srcFile, String destFile, int size, int matte, int percent, Color color)
	{
		 Process process = null;

		String jHome = System.getProperty("java.home");
		// File.separator builds the path to the runtime's bin folder on any system.
		String altPath = jHome+File.separator+"bin"+File.separator;
		
		String appName = altPath +"ASmallerImage.exe";
		String cmdLine;

		// The tool path is joined directly to this text, so it starts with a space to separate the
		// two.
		cmdLine = " -o "+quoteArg(destFile)+" ";

		cmdLine += "-i 4 ";
		cmdLine += "-s "+size+" ";
		cmdLine += "-b 100 ";

		// Only a matte value of exactly 80 selects -m 0; any other value, including 0, selects -m
		// 1.
		if(matte == 80)
			cmdLine += "-m 0 ";
		else
			cmdLine += "-m 1 ";
		
		cmdLine += "-q "+percent+" ";
		// getRGB packs alpha, red, green and blue into one int, so an opaque colour is negative;
		// Color.white gives -1.
		cmdLine += "-c "+color.getRGB()+" ";
		int result = 0;
		
		cmdLine += quoteArg(srcFile);
		 try		{
				// Blocks until the tool exits so its exit code can be returned to the caller.
				process = Runtime.getRuntime().exec(appName+cmdLine);
				try	{
					process.waitFor();
					
					}
				catch (java.lang.InterruptedException ie)		{
					}
				}
			catch (java.io.IOException e)	{
				}
		result = (process == null) ? -1 : process.exitValue();

		return result;
	}








    public static int Restore(String srcFile, String destFile, String cmdLine, Color color)
	{
		 Process process = null;

		String jHome = System.getProperty("java.home");
		// As in SaveBestFit, this path is built with File.separator.
		String altPath =	jHome+File.separator+"bin"+File.separator;
		
		String appName = altPath +"ASmallerImage.exe";
		String args;

		args = " -o "+quoteArg(destFile)+" ";

		// The caller's options go in verbatim between the output file and -i. The text before them
		// ends in a space and the text after starts with one, so cmdLine needs no spaces of its
		// own.
		args += cmdLine;
        args += " -i 4";
		args += " -c "+color.getRGB()+" ";

		args += quoteArg(srcFile);
		 try		{
				process = Runtime.getRuntime().exec(appName+args);
				try	{
					process.waitFor();
					}
				catch (java.lang.InterruptedException ie)		{
					}
				}
			catch (java.io.IOException e)	{
				}

		int result = (process == null) ? -1 : process.exitValue();
		return result;
	}
	

	/*
	  Starts cropjpeg with -printcube and the given template from the java.home bin folder.
	  Returns the running process, or null if the template file is missing.
	*/
	
	public static Process CreatePaperCube(String srcfileName, String dstTemplateName, String dstFileName)
	{
		 Process process = null;

		String jHome = System.getProperty("java.home");

		// Existence is checked on the plain path before quoting, because File would treat added
		// quote characters as part of the name.
		String sourcePath = jHome+File.separator+"bin"+File.separator+dstTemplateName;
		//first see if the template file exists //
		if(! (new File(sourcePath).exists()))
			{
			return null;
			}
		sourcePath = quoteArg(jHome+File.separator+"bin"+File.separator+dstTemplateName);

		String altPath =	jHome+File.separator+"bin"+File.separator+"cropjpeg.exe";
		String cmdLine;
		

		cmdLine = " -outfile "+quoteArg(dstFileName)+" ";
		
		// Add the print cube modifier
		cmdLine += "-printcube ";

		// Add the template file name
		cmdLine += sourcePath+" ";

		// Add the file name in quotes (this way it can handle spaces)
		cmdLine += quoteArg(srcfileName);

		 try		{
		 	// The process is returned without waiting, so the caller must wait for it or read its
		 	// exit value itself. An IOException from exec leaves it null, the same value returned
		 	// for a missing template.
		 	process = Runtime.getRuntime().exec(altPath+cmdLine);
			}
		catch (java.io.IOException e)	{
		}
		
		return process;
	}



	/*
	  Starts cropjpeg with -print<templateType> and the given template from the java.home bin folder.
	  Returns the running process, or null if the template file is missing.
	*/
	
	public static Process CreatePrintMatrix(String srcfileName, String dstTemplateName, String dstFileName, String templateType)
	{
		 Process process = null;

		String jHome = System.getProperty("java.home");

		String sourcePath = jHome+File.separator+"bin"+File.separator+dstTemplateName;
		//first see if the template file exists //
		if(! (new File(sourcePath).exists()))
			{
			System.out.println("Template File does not exist:\n"+sourcePath);
			return null;
			}
		sourcePath = quoteArg(jHome+File.separator+"bin"+File.separator+dstTemplateName);

		String altPath =	jHome+File.separator+"bin"+File.separator+"cropjpeg.exe";
		String cmdLine;
		

		cmdLine = " -outfile "+quoteArg(dstFileName)+" ";
		
		// Add the print matrix modifier
		cmdLine += "-print"+templateType+" ";


		// Add the template file name
		cmdLine += sourcePath+" ";

		// Add the file name in quotes (this way it can handle spaces)
		cmdLine += quoteArg(srcfileName);

		System.out.println("command:" + altPath + "\n");

		System.out.println("Param:" + cmdLine);
		 try		{
		 	// As in CreatePaperCube, the process is returned still running, or null if exec
		 	// throws.
		 	process = Runtime.getRuntime().exec(altPath+cmdLine);
			}
		catch (java.io.IOException e)	{
			System.out.println("Can't execute:\n"+altPath+"\nParams: \n"+cmdLine);
		}
		
	 	return process;
		}

/*
 *  Create Montage
 */
	
	public static int CreateMontage(int borderWidth, Color borderColor, int height, String images, String template)
		{
		int res = 4;
		
		// res stays 4 for heights of 200 and above. Below that it is 256/height with integer
		// division: 100 gives 2, 50 gives 5 and 199 gives 1. A height of zero throws
		// ArithmeticException.
		if(height < 200)
			res = 256/height;

		// cropjpeg is looked up in the parent folder of java.home
		String jHome = System.getProperty("java.home");
		// Cuts java.home back to its parent folder, so C:\app\jre becomes C:\app, and cropjpeg.exe
		// is taken from there rather than from bin.
		jHome = jHome.substring(0, jHome.lastIndexOf(File.separator));
		String altPath =	jHome+File.separator+"cropjpeg.exe";

		String cmdLine;

		cmdLine = " -outfile "+quoteArg(template)+" ";

		cmdLine += "-color "+borderColor.getRGB()+" ";
		// The border width is followed by res twice; width 5 with height 100 gives -montage 5 2 2.
		cmdLine += "-montage "+borderWidth+" "+res+" "+res+" ";
		// images is quoted as one argument, so all image names must already be packed into this
		// single string.
		cmdLine += quoteArg(images);

		System.out.println("command:" + altPath + "\n");
		System.out.println("Param:" + cmdLine);
		 Process process = null;
		 try		{
				process = Runtime.getRuntime().exec(altPath+cmdLine);
				try	{
					process.waitFor();
					}
				catch (java.lang.InterruptedException ie)		{
					System.err.println("Cropjpeg interrupted");
					}
				}
			catch (java.io.IOException e)	{
				System.out.println("Can't execute:\n"+altPath+"\nParams: \n"+cmdLine);
				}
		int exitResult = (process == null) ? -1 : process.exitValue();
		if(exitResult != 0)
			System.out.println("CreateMontage failed for:\n"+template);
		 
		return exitResult;
		}
	
	
	public static int RotateImage(String srcName, String dstName, int rotateAmount, boolean isOkay180)
		{
		int result = 0;

			// Only a 90-degree turn with isOkay180 set goes through Rotate and cropjpeg. Every
			// other combination runs jpegtran with the given angle.
			if (90 == rotateAmount && isOkay180) {
				Process	process = Rotate(srcName, dstName);
				
				// A null process, meaning exec failed inside Rotate, is reported as -1. An
				// interrupted wait is also reported as -1.
				if (process == null)
					return -1;
				try {
					process.waitFor();
					result = process.exitValue();
				}
				catch (java.lang.InterruptedException ie) {	
					 result = -1;
				}
				return result;
			}

		 String jHome = System.getProperty("java.home");
		 String altPath =	jHome+File.separator+"bin"+File.separator+"jpegtran.exe";
		 String cmdLine;
		 
		 cmdLine = " -outfile "+quoteArg(dstName)+" ";

		 // The angle is passed unchanged together with -trim, e.g. -rotate 270 -trim.
		 cmdLine += "-rotate "+rotateAmount+" -trim ";

		 cmdLine += quoteArg(srcName);
		 
		 Process process = null;
		 try		{
		 	process = Runtime.getRuntime().exec(altPath+cmdLine);
			try	{
			process.waitFor();
			}
			catch (java.lang.InterruptedException ie)		{
			}
		 }
		 catch (java.io.IOException e)	{
		 }
		 
		 result = (process == null) ? -1 : process.exitValue();
		 return result;
		}

	
	public static int RotateImageASI(String srcName, String dstName, int rotateAmount)
	{
		int result = 0;
		String rotFlags = "-f 0 ";

		String jHome = System.getProperty("java.home");
		String altPath =	jHome+File.separator+"bin"+File.separator+"ASmallerImage.exe";
		String cmdLine;

		cmdLine = " -o "+quoteArg(dstName)+" ";

		// Maps the angle to the tool's -f code: 90 gives 0, 180 gives 1, 270 gives 2, and any
		// other value (0 included) gives -1. Every branch assigns a value, so the initial "-f 0 "
		// is always replaced.
		if(rotateAmount == 90)
			rotFlags = "-f 0 ";
		else if(rotateAmount == 180)
			rotFlags = "-f 1 ";
		else if(rotateAmount == 270)
			rotFlags = "-f 2 ";
		else
			rotFlags = "-f -1 ";
		
		cmdLine += rotFlags;

		cmdLine += "-b 100 ";

		
		cmdLine += quoteArg(srcName);
		Process process = null;
		try		{
			process = Runtime.getRuntime().exec(altPath+cmdLine);
			try	{
				process.waitFor();
			}
			catch (java.lang.InterruptedException ie)		{		}
		}
		catch (java.io.IOException e)	{		}
		
		result = (process == null) ? -1 : process.exitValue();
		return result;
	}

	/*
	  Runs ASmallerImage's border or text dialog; on success the first line of
	  paramsFilename becomes the new border parameters and the file is deleted.
	*/
	public static boolean borderASI(int hWnd, String paramsFilename, boolean bIsBorder)
 		{

 		String jHome = System.getProperty("java.home");
 		String altPath =	jHome+File.separator+"bin"+File.separator+"ASmallerImage.exe";
 		String cmdLine;

 		// -g takes 1 for the border dialog and 2 for the text dialog, then the quoted file.
 		cmdLine = " -g ";
 		if(bIsBorder)
 			cmdLine += "1 "+ quoteArg(paramsFilename) +" ";
 		else
 			cmdLine += "2 "+ quoteArg(paramsFilename) +" ";
 	
 		cmdLine += "-h "+hWnd+" ";
 		// The current shared border parameters follow the window handle, so each run starts from
 		// whatever the last successful run or setBorder stored.
 		if(m_borderParams != null)
 			cmdLine += m_borderParams+" ";
		
 		Process process = null;
 		try		{
			process = Runtime.getRuntime().exec(altPath+cmdLine);
			try	{
				process.waitFor();
			}
			catch (java.lang.InterruptedException ie)		{	}
		}
		catch (java.io.IOException e)	
			{
			}
		
		// Only exit code 0 reads the file back; any other code returns false and leaves the shared
		// parameters unchanged.
		if(process != null && process.exitValue() == 0)
			{
			try	{
				BufferedReader ins = new BufferedReader(new FileReader(paramsFilename ));
				// The file's first line becomes the border parameters for every later border
				// command. An empty file makes readLine return null, and later commands then leave
				// the parameters out.
				m_borderParams = ins.readLine();
				ins.close();
				}
			catch(Exception e)
				{		return false;		}
		
			// The source file is removed only after a successful read. The result of delete is not
			// checked, so true is returned even if the file remains.
			try	{
				File file = new File(paramsFilename);
				file.delete();
				}
			catch(Exception e)
				{		}
			return true;
			}
		return false;		
		 }

	
	public static Process Rotate(String filename, String temp)
		{
		 String jHome = System.getProperty("java.home");
		 String altPath =	jHome+File.separator+"bin"+File.separator+"cropjpeg.exe";
		 String cmdLine;
		 
		 cmdLine = " -outfile "+quoteArg(temp)+" ";

		 // -rotate is sent with no angle; RotateImage uses this method only for its 90-degree
		 // case.
		 cmdLine += "-rotate ";

		 cmdLine += quoteArg(filename);
		 
		 Process process = null;
		 try		{
		 	process = Runtime.getRuntime().exec(altPath+cmdLine);
		 }
		 catch (java.io.IOException e)	{		 }
		 
		 return process;
		}

	
 	public static boolean editJPG(int hWnd, int jpegMatteSize, int matte, Color color, int quality, String srcFile, String destFile, String paramsFilename)
 		{

 		String jHome = System.getProperty("java.home");
 		String altPath =	jHome+File.separator+"bin"+File.separator+"ASmallerImage.exe";
 		String cmdLine;

 		cmdLine = " -o "+quoteArg(destFile)+" ";

 		// jpegMatteSize is sent as both values of -w.
 		cmdLine += "-w "+ jpegMatteSize+" "+ jpegMatteSize + " ";
		
 		cmdLine += "-i 4 ";
 		cmdLine += "-h "+hWnd+" ";
 		cmdLine += "-z 100 ";

 		// The same matte rule as SaveBestFit applies: only 80 selects -m 0.
 		if(matte == 80)
 			cmdLine += "-m 0 ";
 		else
 			cmdLine += "-m 1 ";
		
 		cmdLine += "-c "+color.getRGB()+" ";
 		cmdLine += "-q "+quality+" ";

 		// paramsFilename is quoted, so it may contain spaces and quotes.
 		cmdLine += "-e "+quoteArg(paramsFilename)+" ";

 		cmdLine += quoteArg(srcFile);

 		Process process = null;                      
 		try		{
 			process = Runtime.getRuntime().exec(altPath+cmdLine);
			try	{
				process.waitFor();
 			}
 			catch (java.lang.InterruptedException ie)		{	}
 		}
 		catch (java.io.IOException e)	{}
		
		if(process != null && process.exitValue() == 0)
 			return true;
 		else
			return false;
		}

	


 	public static boolean editJPGRestore(int hWnd, int oldWidth, Color color, String cmdLine, String srcFile, String destFile, String paramsFilename)
 		{

 		String jHome = System.getProperty("java.home");
 		String altPath =	jHome+File.separator+"bin"+File.separator+"ASmallerImage.exe";
 		String args;

 		args = " -o "+quoteArg(destFile)+" ";

 		args += "-e "+quoteArg(paramsFilename)+" ";

 		args += "-i 4 ";

 		args += "-h "+ hWnd +" ";
 		// The caller's options sit between -h and -a. Both neighbouring pieces supply the spaces,
 		// so cmdLine needs none of its own.
 		args += cmdLine;

 		args += " -a "+ oldWidth + " ";

 		args += quoteArg(srcFile);

 		Process process = null;                      
 		try		{
 			process = Runtime.getRuntime().exec(altPath+args);
			try	{
				process.waitFor();
 			}
 			catch (java.lang.InterruptedException ie)		{	}
 		}
 		catch (java.io.IOException e)	{}
		
		if(process != null && process.exitValue() == 0)
 			return true;
 		else
			return false;
		}

	
	public static int PadBestFit(String srcfile, String dstfile, int matSize, Color color)
		{
		int result = 0;
		
		 String jHome = System.getProperty("java.home");
		 String altPath =	jHome+File.separator+"bin"+File.separator+"cropjpeg.exe";
		 String cmdLine;
		 
		 cmdLine = " -outfile "+quoteArg(dstfile)+" ";

		 // -bestfit takes the matte size, and -color takes the packed ARGB value; Color.black
		 // gives -16777216.
		 cmdLine += "-bestfit "+matSize+" ";

		 cmdLine += "-color "+color.getRGB()+" ";

		 cmdLine += quoteArg(srcfile);
		 
		 Process process = null;
		 try		{
		 	process = Runtime.getRuntime().exec(altPath+cmdLine);
			try	{
			process.waitFor();
			}
			catch (java.lang.InterruptedException ie)		{
			}
		 }
		 catch (java.io.IOException e)	{
		 }

		result = (process == null) ? -1 : process.exitValue();

		return result;
		}



/*
  Save a smaller image in a file.
*/

	public static boolean SaveSmallerImage(int size, int percent, boolean isAI, String srcFile, String destFile)
		{
		 String jHome = System.getProperty("java.home");
		 String altPath =	jHome+File.separator+"bin"+File.separator+"ASmallerImage.exe";
		 String cmdLine;
		 
		 cmdLine = " -o "+quoteArg(destFile)+" ";

		 // -a is followed by size, and -x is added only when isAI is true.
		 cmdLine += "-a ";

		 cmdLine += size+" ";
		 cmdLine += "-b 100 ";

		 cmdLine += "-q "+percent+" ";

		 if(isAI)
			 cmdLine += "-x ";

		 cmdLine += quoteArg(srcFile);
		 
		 	System.out.println("command:" + altPath + "\n");
			System.out.println("Param:" + cmdLine);
		 Process process = null;
		 try		{
			process = Runtime.getRuntime().exec(altPath+cmdLine);
		 	try	{
			process.waitFor();
		 	}
			catch (java.lang.InterruptedException ie)		{
						System.err.println("ASmallerImage interrupted");
					}
			}
			catch (java.io.IOException e)	{

		 			System.out.println("Can't execute:\n"+altPath+"\nParams: \n"+cmdLine);

					}

		 // Returns true only for exit code 0; any other code is logged as cancelled and returns
		 // false.
		 if(process != null && process.exitValue() == 0)
				return true;
		else
			{
			System.out.println("ASmallerImage canceled for:\n"+srcFile);
			return false;
			}
		}



	
	public static int ASISaveBestFit(int size, String srcFile, String destFile, int width, int height, int matte, int percent, Color color)
		{
		 Process process = null;


		String jHome = System.getProperty("java.home");
		String altPath =	jHome+File.separator+"bin"+File.separator+"ASmallerImage.exe";
		String cmdLine;

		cmdLine = " -o "+quoteArg(destFile)+" ";

		// Unlike SaveBestFit, -i carries size and -m carries matte unchanged. -w gets width
		// before height.
		cmdLine += "-i "+size+" ";

		cmdLine += "-w "+width+" "+height+" ";
		cmdLine += "-b 100 ";

		cmdLine += "-m "+matte+" ";
		
		cmdLine += "-q "+percent+" ";
		cmdLine += "-c "+color.getRGB()+" ";
		int result = 0;
		
		cmdLine += quoteArg(srcFile);
		 try		{
				process = Runtime.getRuntime().exec(altPath+cmdLine);
				try	{
					process.waitFor();
					}
				catch (java.lang.InterruptedException ie)		{
					}
				}
			catch (java.io.IOException e)	{
				}
		result = (process == null) ? -1 : process.exitValue();

		return result;
	}


	
	public static int ASISaveBestFitBorder(int size, String srcFile, String destFile, int width, int height, int percent, int rotateAmount)
		{
		Process process = null;


		String jHome = System.getProperty("java.home");
		String altPath =	jHome+File.separator+"bin"+File.separator+"ASmallerImage.exe";
		String cmdLine;

		cmdLine = " -o "+quoteArg(destFile)+" ";

		cmdLine += "-i "+size+" ";
		cmdLine += "-w "+width+" "+height+" ";
		cmdLine += "-b 100 ";
			
		cmdLine += "-q "+percent+" ";
		// The shared border parameters replace the explicit colour; without them, white (-1 from
		// getRGB) is sent.
		if(m_borderParams != null)
			cmdLine += m_borderParams+" ";
		else {
			cmdLine += " -c "+Color.white.getRGB()+" ";
		}
		String rotFlags = "-f 0 ";
		// Uses the same angle mapping as RotateImageASI, added after the border parameters.
		if(rotateAmount == 90)
			rotFlags = "-f 0 ";
		else if(rotateAmount == 180)
			rotFlags = "-f 1 ";
		else if(rotateAmount == 270)
			rotFlags = "-f 2 ";
		else
			rotFlags = "-f -1 ";
		
		cmdLine += rotFlags;
		
		cmdLine += quoteArg(srcFile);
		System.out.println("SaveBestFitBorder:" + altPath + "\n");
		System.out.println("Param:" + cmdLine);

		 try		{
				process = Runtime.getRuntime().exec(altPath+cmdLine);
				try	{
					process.waitFor();
					}
				catch (java.lang.InterruptedException ie)		{
					}
				}
			catch (java.io.IOException e)	{
				}
		int result = process.exitValue();
		if(result != 0)
			System.out.println("ASISaveBestFit failed for:\n"+destFile);
		return result;
	}

	
    public static int ASIRestore(int size, String srcFile, String destFile, String cmdLine,	Color color)
		{
		int result = 0;

		String jHome = System.getProperty("java.home");
		String altPath =	jHome+File.separator+"bin"+File.separator+"ASmallerImage.exe";

		// Reuses the cmdLine parameter: the output option is placed in front of the caller's text,
		// then -i, the colour and the source file are added after it.
		cmdLine = " -o "+quoteArg(destFile)+" " + cmdLine;
		
		cmdLine += " -i "+ size;

		cmdLine += " -c "+color.getRGB()+" ";

		cmdLine += quoteArg(srcFile);
		Process process = null;
		 try		{
				 process = Runtime.getRuntime().exec(altPath+cmdLine);
				try	{
					process.waitFor();
					}
				catch (java.lang.InterruptedException ie)		{
					}
				}
			catch (java.io.IOException e)	{
				}

		
		result = (process == null) ? -1 : process.exitValue();

		return result;
	}

	
public static String ASIBorderEditParams(String cmdLine)
	{
		// Returned unchanged when no border parameters are set.
		String result = cmdLine;
		if(m_borderParams != null)
		{
		System.out.println("Param before:" + cmdLine);
			
		// Keeps the text up to "-d" plus the three characters after it, then appends the shared
		// parameters and drops the rest. For example, "-i 4 -d 1 -k 3" becomes "-i 4 -d 1 "
		// followed by m_borderParams. Without a "-d", indexOf gives -1 and only the first four
		// characters are kept.
		String temp = cmdLine.substring(0, cmdLine.indexOf("-d")+5);
		result = temp + m_borderParams;
		System.out.println("Param After:" + cmdLine);
		}
		return result;
	}

	
	public static int ASIRestoreBorder(int size, String srcFile, String destFile, String cmdLine)
		{
		int result = 0;

		String jHome = System.getProperty("java.home");
		String altPath =	jHome+File.separator+"bin"+File.separator+"ASmallerImage.exe";

		cmdLine = " -o "+quoteArg(destFile)+" " + cmdLine;
		
		cmdLine += " -i "+ size+" ";


		// The shared parameters come after the caller's options, so a value set by borderASI or
		// setBorder takes effect here.
		if(m_borderParams != null)
			{
			cmdLine += m_borderParams+" ";
			}

		cmdLine += quoteArg(srcFile);
		System.out.println("ASIRestoreBorder command:" + altPath + "\n");
		System.out.println("Param:" + cmdLine);
		Process process = null;
		 try		{
				 process = Runtime.getRuntime().exec(altPath+cmdLine);
				try	{
					process.waitFor();
					}
				catch (java.lang.InterruptedException ie)		{
					}
				}
			catch (java.io.IOException e)	{
				}

		
		result = (process == null) ? -1 : process.exitValue();

		return result;
	}

	
public static int ASIRestoreNoBorder(int size, String srcFile, String destFile, String cmdLine)
		{
		int result = 0;

		String jHome = System.getProperty("java.home");
		String altPath =	jHome+File.separator+"bin"+File.separator+"ASmallerImage.exe";

		cmdLine = " -o "+quoteArg(destFile)+" " + cmdLine;
		
		cmdLine += " -i "+ size+" ";

		// Builds the same command as ASIRestoreBorder, except that the shared border parameters
		// are never added.
		cmdLine += quoteArg(srcFile);
		System.out.println("ASIRestoreNoBorder command:" + altPath + "\n");
		System.out.println("Param:" + cmdLine);
		Process process = null;
		 try		{
				 process = Runtime.getRuntime().exec(altPath+cmdLine);
				try	{
					process.waitFor();
					}
				catch (java.lang.InterruptedException ie)		{
					}
				}
			catch (java.io.IOException e)	{
				}

		
		result = process.exitValue();

		return result;
	}

	
	public static boolean ASIeditJPG(int hWnd, int size, int width, int height, int matte, Color color, int quality, String srcFile, String destFile, String paramsFilename)
 		{

 		String jHome = System.getProperty("java.home");
 		String altPath =	jHome+File.separator+"bin"+File.separator+"ASmallerImage.exe";
 		String cmdLine;

 		cmdLine = " -o "+quoteArg(destFile)+" ";

 		cmdLine += "-w "+ width+" "+ height + " ";

 		cmdLine += "-i "+size+" ";
 		cmdLine += "-h "+hWnd+" ";
 		cmdLine += "-z 100 ";

 		// matte is passed as given, not mapped from 80 as in editJPG.
 		cmdLine += "-m "+matte+" ";
		
 		cmdLine += "-c "+color.getRGB()+" ";
 		cmdLine += "-q "+quality+" ";

 		cmdLine += "-e "+quoteArg(paramsFilename)+" ";

 		cmdLine += quoteArg(srcFile);

 		Process process = null;                      
 		try		{
 			process = Runtime.getRuntime().exec(altPath+cmdLine);
			try	{
				process.waitFor();
 			}
 			catch (java.lang.InterruptedException ie)		{	}
 		}
 		catch (java.io.IOException e)	{}
		
		if(process != null && process.exitValue() == 0)
 			return true;
 		else
			return false;
		}

	
	public static boolean ASIeditJPGBorder(int hWnd, int size, int width, int height, int quality, int rotateAmount, String srcFile, String destFile, String paramsFilename)
 		{

 		String rotFlags = "-f -1";
 		String jHome = System.getProperty("java.home");
 		String altPath =	jHome+File.separator+"bin"+File.separator+"ASmallerImage.exe";
 		String cmdLine;

 		cmdLine = " -o "+quoteArg(destFile)+" ";

 		cmdLine += "-w "+ width+" "+ height + " ";

 		cmdLine += "-i "+size+" ";
 		cmdLine += "-h "+hWnd+" ";
 		cmdLine += "-z 100 ";

 		cmdLine += "-q "+quality+" ";

		if(rotateAmount == 90)
			rotFlags = "-f 0 ";
		else if(rotateAmount == 180)
			rotFlags = "-f 1 ";
		else if(rotateAmount == 270)
			rotFlags = "-f 2 ";
		else
			rotFlags = "-f -1 ";
		// Border parameters, when set, come before the rotation flag and the -e text. The flag
		// mapping is the same as in RotateImageASI.
		if(m_borderParams != null)
			cmdLine += m_borderParams+" ";
		cmdLine += rotFlags;

		
 		cmdLine += "-e "+quoteArg(paramsFilename)+" ";

 		cmdLine += quoteArg(srcFile);

 		System.out.println("ASI Edit Border command:" + altPath + "\n");
 		System.out.println("Param:" + cmdLine);
		
 		Process process = null;                      
 		try		{
 			process = Runtime.getRuntime().exec(altPath+cmdLine);
			try	{
				process.waitFor();
 			}
 			catch (java.lang.InterruptedException ie)		{	}
 		}
 		catch (java.io.IOException e)	{}
		
		if(process != null && process.exitValue() == 0)
 			return true;
 		else
			return false;
		}

	
	public static boolean ASIeditJPGRestore(int hWnd, int size, int width, int height, Color color, String cmdLine, String srcFile, String destFile, String paramsFilename)
 		{
 			int max = 0;
 			String args;
 			
 		String jHome = System.getProperty("java.home");
 		String altPath =	jHome+File.separator+"bin"+File.separator+"ASmallerImage.exe";

 		args = " -o "+quoteArg(destFile)+" ";

 		args += "-e "+quoteArg(paramsFilename)+" ";

 		args += "-i "+ size+" ";

 		args += "-h "+ hWnd +" ";
 		args += cmdLine;

 		args += " -c "+color.getRGB()+" ";

 		// -a gets the larger width, so widths 300 and 450 give -a 450; both widths still follow in
 		// -w, width first.
 		max	= Math.max(width, height);
 		args += " -a "+ max + " ";

 		args += " -w "+ width+" "+height+" ";

 		args += quoteArg(srcFile);

 		System.out.println("Restore command:" + altPath + "\n");
 		System.out.println("Param:" + args);
		
 		Process process = null;                      
 		try		{
 			process = Runtime.getRuntime().exec(altPath+args);
			try	{
				process.waitFor();
 			}
 			catch (java.lang.InterruptedException ie)		{	}
 		}
 		catch (java.io.IOException e)	{}
		
		if(process != null && process.exitValue() == 0)
 			return true;
 		else
			return false;
		}
	
	
	
	public static boolean ASIeditJPGRestoreBorder(int hWnd, int size, int width, int height, String cmdLine, String srcFile, String destFile, String paramsFilename)
 		{
 			int max = 0;
 			String args;
 			
 		String jHome = System.getProperty("java.home");
 		String altPath =	jHome+File.separator+"bin"+File.separator+"ASmallerImage.exe";

 		args = " -o "+quoteArg(destFile)+" ";

 		args += "-e "+quoteArg(paramsFilename)+" ";

 		args += "-i "+ size+" ";

 		args += "-h "+ hWnd +" ";
 		// Works like ASIeditJPGRestore without the colour option. The shared border parameters are
 		// not added, so any border options must already be in cmdLine.
 		args += cmdLine;

 		max	= Math.max(width, height);
 		args += " -a "+ max + " ";

 		args += " -w "+ width+" "+height+" ";

 		
 		args += quoteArg(srcFile);

 		System.out.println("Restore border command:" + altPath + "\n");
 		System.out.println("Param:" + args);
		
 		Process process = null;                      
 		try		{
 			process = Runtime.getRuntime().exec(altPath+args);
			try	{
				process.waitFor();
 			}
 			catch (java.lang.InterruptedException ie)		{	}
 		}
 		catch (java.io.IOException e)	{}
		
		if(process != null && process.exitValue() == 0)
 			return true;
 		else
			return false;
		}

	public static int PrintJpg(String jpgFilename, boolean showPreview, boolean landscape)
		{

		String jHome = System.getProperty("java.home");
		String altPath =	jHome+File.separator+"bin"+File.separator+"PrintJpg.exe";
		String cmdLine;
		
		// Picks the flag: -b to preview in landscape, -a to preview in portrait, -l to print in
		// landscape, and -t to print in portrait. The quoted jpgFilename is the only other argument.
		if(showPreview)
			{
			if(landscape)
				cmdLine = " -b "+quoteArg(jpgFilename)+" ";
			else
				cmdLine = " -a "+quoteArg(jpgFilename)+" ";
			}
		else
			{
			if(landscape)
				cmdLine = " -l "+quoteArg(jpgFilename)+" ";
			else
				cmdLine = " -t "+quoteArg(jpgFilename)+" ";
			}
		
		System.out.println("command:" + altPath + "\n");
		System.out.println("Param:" + cmdLine);
 		Process process = null;                      
         try		{
			process = Runtime.getRuntime().exec(altPath+cmdLine);
			try	{
	 			process.waitFor();
				}
			catch (java.lang.InterruptedException ie)	{
                        System.err.println("bmptojpg interrupted");
            }
        }
		catch (java.io.IOException e)	{
				System.out.println("Can't execute:\n"+altPath+"\nParams: \n"+cmdLine);
				}

		if(process.exitValue() == 0)
            {
		    System.out.println("Print canceled for:\n"+jpgFilename);
		    return -1;
            }
		else
          	return 0;
 }

}
