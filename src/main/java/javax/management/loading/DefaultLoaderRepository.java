package javax.management.loading;

import com.ibm.logging.MessageCatalog;
import com.tivoli.jmx.GenericMBean;
import com.tivoli.jmx.loading.DefaultLoaderRepositorySupport;
import com.tivoli.jmx.loading.LoaderInfo;
import com.tivoli.jmx.utils.JmxLog;

import java.io.Serializable;
import java.util.Vector;

/**
 * Shared class-loading repository. Loaders are tried one after another and the first class found
 * is returned.
 */
public class DefaultLoaderRepository implements Serializable {

   private static transient MessageCatalog mc =
      JmxLog.getMessageCatalog("Loading");

   /**
    * Shared by every instance. Only the first constructor call creates it; later calls keep the
    * existing vector.
    */
   protected static Vector loaders = null;

   public DefaultLoaderRepository () {
      if (loaders == null) loaders = new Vector ();
   }

   /**
    * Equivalent to <CODE>loadClassWithout(null, className)</CODE>.
    *
    * @param className The class name as a
    *	      <code>java.lang.String</code>.
    *
    * @return The <code>Class</code> object for
    *         the class with the specified name.
    *
    * @exception  ClassNotFoundException  if the class was not
    *                    found by the repository's class loaders.
    *
    **/
   public static Class loadClass (String className)
   throws ClassNotFoundException {
      return privateLoadClass (null, className);
   }

   /**
    * Loads the specified class through the class loaders of this
    * repository, skipping <CODE>excludeClassLoader</CODE>.
    * Loaders that are <CODE>MLet</CODE>s are asked through their own
    * class loading scheme, other loaders through <CODE>loadClass</CODE>.
    *
    * If the class cannot be found, throws <CODE>ClassNotFoundException</CODE>.
    *
    * @param excludeClassLoader the class loader to exclude from the search.
    * @param className the name of the class to load.
    *
    * @return <CODE>java.lang.Class</CODE>
    *
    * @exception ClassNotFoundException if the specified class cannot
    * be loaded by any of the loaders.
    */
   public static Class loadClassWithout (ClassLoader excludeClassLoader,
                                         String className)
   throws ClassNotFoundException {
      return privateLoadClass (excludeClassLoader, className);
   }

   private static Class privateLoadClass (ClassLoader excludeClassLoader,
                                          String className)
   throws ClassNotFoundException {

      LoaderInfo[] linfo = DefaultLoaderRepositorySupport.getLoaders ();

      // Positions are tried in ascending order, so a lower index takes precedence when several
      // loaders can supply the same class.
      for (int i = 0; i < linfo.length; i++) {

         GenericMBean mbean = null;
         Class thisClass = null;

         // The array need not be ordered by index, so find the entry whose index is i. If none
         // matches, mbean stays null and position i of loaders is used instead.
         for (int j = 0; j < linfo.length; j++) {
            if (linfo[j].getIndex() == i) {
               mbean = linfo[j].getMBean ();
            }
         }
	
         // Any failure of a single loader is swallowed so that the search goes on to the next
         // position.
         try {
            if (mbean != null) {
               if (excludeClassLoader == null ||
                   mbean.getLoader() != excludeClassLoader) {

                  // Each request(2) is paired with release(2) in the finally block. The excluded
                  // branch sets mbean to null so that nothing is released without a matching
                  // request.
                  mbean.request (2);
                  ClassLoader loader = mbean.getLoader ();

                  // MLets go through loadClass0, which asks only the parent and the MLet's own
                  // URLs and never this repository. This keeps a lookup from coming back here from
                  // MLet.findClass.
                  if (loader instanceof MLet) {
                     thisClass = ((MLet) loader).loadClass0 (className);
                  } else {
                     thisClass = loader.loadClass (className);
                  }
               } else {
                  // excluded loader: nothing was requested, so nothing to release
                  mbean = null;
               }
            } else {
               ClassLoader defaultLoader = (ClassLoader) loaders.elementAt (i);
               if (defaultLoader != excludeClassLoader)
                  thisClass = defaultLoader.loadClass (className);
            }
         } catch (IllegalStateException ie) {
            ie.printStackTrace ();
         } catch (ClassNotFoundException ce) {
            // try the next loader
         } catch (Throwable t) {
            // any other failure also moves on to the next loader
         } finally {
            if (mbean != null) {
               mbean.release (2);
            }
         }

         if (thisClass != null) {
            return thisClass;
         }
      }
      // A null name is shown as "null" in the message instead of failing while the message is
      // built.
      className = (className != null ? className : "null");
      throw new ClassNotFoundException (mc.getMessage ("JMXlg0023E", className));
   }
}
