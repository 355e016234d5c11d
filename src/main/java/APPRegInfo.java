/*
 * Serializable registration record; instances start registered, with empty name and company.
 */
import java.io.Serializable;

class APPRegInfo implements Serializable
{
   public long     time;
   public String   username = "";
   public String   company = "";
   public int      useCount;
   public boolean  registered = true;
}
