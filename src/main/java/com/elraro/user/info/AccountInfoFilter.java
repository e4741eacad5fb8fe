/*
 * Decides which history and collection entries stay visible, using a pipe-separated list of
 * allowed providers kept in curProvider. init builds that list from fixed defaults plus a provider
 * read from another package's shared preferences or, failing that, a system property. init must
 * run before any filter call, because checkData splits curProvider. Each filter overload removes
 * entries in place through its iterator and keeps only those checkData accepts: any entry whose
 * type is not VIDEO, or a VIDEO entry whose provider is in the list. Null entries are always
 * removed.
 */
package com.elraro.user.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.obbetia.framework.skysdk.ipc.SkyContext;
import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.framework.skysdk.properties.SkyGeneralProperties;
import com.obbetia.webSDK.webservice.user.Collection.CollectionDomain;
import com.obbetia.webSDK.webservice.user.History.HistoryDomain;
import com.elraro.user.data.HistorySubTree;
import com.elraro.user.data.HistoryTree;
import com.elraro.user.data.InfoFilter;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AccountInfoFilter
{
    /**
     * Pipe-separated allowed providers, for example "elraro|search|abc". It is static and shared
     * by every filter call.
     */
    public static String curProvider;
    private static final String DEFAULT_PROVIDER = "elraro|search";
    private static final String MOVIE_PLATFORM_PKG = "com.elraro.movieplatform";
    private static final String Separator = "|";
    
    public static void init()
    {
        SkyLogger.i("TCUser", "AccountInfoFilter init()");
        // getCurProvider also writes curProvider, but this assignment replaces that value. The
        // result is always "elraro|search|" followed by the looked-up provider.
        curProvider = DEFAULT_PROVIDER + Separator + getCurProvider();
    }
    
    @SuppressWarnings("unused")
    private static void addProvider(String name)
    {
        if (!curProvider.contains(name))
        {
            curProvider += Separator + name;
        }
        
        SkyLogger.i("TCUser", "add provider, " + curProvider);
    }
    
    /**
     * Reads the provider from the movie platform package's shared preferences. If the package is
     * missing, its preferences can't be opened or the value is empty, falls back to the
     * MOVIE_SOURCE system property.
     */
    @SuppressLint("WorldReadableFiles")
	private static String getCurProvider()
    {
        String fileContent = null;
        
        final String MOVIE_FILE = "movie_source";
        final String MOVIE_KEY = "company";
        
        Context context = SkyContext.context;
        
        try
        {
            // Reading another package's preferences needs that package's Context.
            // SkyContext.context must already be set, because a null context throws here outside
            // the catch.
            Context packageContext = context.createPackageContext(MOVIE_PLATFORM_PKG, 
                    Context.CONTEXT_IGNORE_SECURITY);
            SharedPreferences pref = packageContext.getSharedPreferences(MOVIE_FILE, 
                    Context.MODE_WORLD_READABLE);
            fileContent = pref.getString(MOVIE_KEY, null);
            SkyLogger.i("TCUser", "== getCurProvider by shared prefs = " + fileContent);
        } 
        catch (PackageManager.NameNotFoundException | SecurityException e)
        {
            // Either exception leaves fileContent null, which sends the lookup to the MOVIE_SOURCE
            // property below.
            SkyLogger.e("TCUser", "get provider, exception = " + e.getMessage());
            e.printStackTrace();
        }
        
        if (!TextUtils.isEmpty(fileContent))
        {
            curProvider = fileContent.trim();
        }
        else
        {
            curProvider = SkyGeneralProperties.getProperty("MOVIE_SOURCE");
        }
        
        SkyLogger.i("TCUser", "=== getCurProvider, " + curProvider);
        
        return curProvider;
    }

    public static boolean filterHistory(HistoryDomain history)
    {
        return checkHistory(history);
    }
    
    /**
     * Filters every subtree, then drops any subtree that is null or left with a resCount of zero
     * or less. The lock on tree.subTree is held while each subtree's own lock is taken.
     */
    public static void filterHistory(HistoryTree tree)
    {
        
        if (tree != null && tree.subTree != null)
        {
            synchronized (tree.subTree)
            {
                SkyLogger.i("TCUser", "filterHistory, -- " + tree.dayCount);
                
                Iterator<HistorySubTree> it = tree.subTree.iterator();
                while (it.hasNext())
                {
                    HistorySubTree subTree = it.next();
                    filterHistory(subTree);
                    
                    if (subTree == null || subTree.resCount <= 0)
                    {
                        it.remove();
                    }
                }
                
                SkyLogger.i("TCUser", "filterHistory, == " + tree.dayCount);
            }
        }
    }
    
    /**
     * Locks the subtree object, not resList, and lowers resCount once for each removed entry so
     * the count follows the list. For example, resCount 4 with two rejected entries ends at 2; at
     * 0, the tree-level overload drops the subtree.
     */
    public static void filterHistory(HistorySubTree subTree)
    {
        
        if (subTree != null && subTree.resList != null)
        {
            synchronized (subTree)
            {
                subTree.print();
                
                Iterator<HistoryDomain> it = subTree.resList.iterator();
                while (it.hasNext())
                {
                    HistoryDomain domain = it.next();
                    if (!checkHistory(domain))
                    {
                        it.remove();
                        --subTree.resCount;
                    }
                }
                
                subTree.print();
            }
        }
    }
    
    /**
     * Takes no lock and removes in place, so the list must support Iterator.remove. A fixed-size
     * or unmodifiable list throws UnsupportedOperationException.
     */
    public static void filterHistory(List<HistoryDomain> historyList)
    {
        
        if (historyList != null)
        {
            Iterator<HistoryDomain> it = historyList.iterator();
            while (it.hasNext())
            {
                HistoryDomain domain = it.next();
                if (!checkHistory(domain))
                {
                    it.remove();
                }
            }
        }
    }
    
    /**
     * A null history is rejected, so the filters remove null entries.
     */
    private static boolean checkHistory(HistoryDomain history)
    {
        boolean ret = false;
        
        if (history != null)
        {
            String type = history.getType();
            String provider = history.getProvider();
            
            ret = checkData(type, provider);
        }
        
        return ret;
    }
    
    /**
     * A VIDEO item passes only when its provider is one of the names in the list; an empty, partial
     * or missing name does not.
     */
    private static boolean checkData(String type, String provider)
    {
        // Types other than VIDEO pass with no provider check. With curProvider
        // "elraro|search|abc", splitting on the escaped pipe gives [elraro, search, abc], so a
        // VIDEO item from search passes and one from abcd does not. If init has not set
        // curProvider, this throws NullPointerException.
        return !InfoFilter.InfoType.VIDEO.toString().equals(type)
                || Arrays.asList(curProvider.split("\\" + Separator)).contains(provider);
    }
    
    /**
     * Locks the map itself and removes entries whose value fails checkCollection through the
     * entry-set iterator, so the map shrinks in place.
     */
    public static void filterCollection(final Map<String, CollectionDomain> list)
    {
        
        if (list != null)
        {
            synchronized (list)
            {
                SkyLogger.i("TCUser", "filterCollection, >> " + list.size());
                Iterator<Map.Entry<String, CollectionDomain>> it = list.entrySet().iterator();
                while (it.hasNext())
                {
                    if (!checkCollection(it.next().getValue()))
                    {
                        it.remove();
                    }
                }
                SkyLogger.i("TCUser", "filterCollection, << " + list.size());
            }
        }
    }
    
    /**
     * Applies the same rule to a list, locked on the list itself.
     */
    public static void filterCollection(final List<CollectionDomain> list)
    {
        
        if (list != null)
        {
            synchronized (list)
            {
                SkyLogger.i("TCUser", "filterCollection, >>= " + list.size());
                Iterator<CollectionDomain> it = list.iterator();
                while (it.hasNext())
                {
                    if (!checkCollection(it.next()))
                    {
                        it.remove();
                    }
                }
                SkyLogger.i("TCUser", "filterCollection, <<= " + list.size());
            }
        }
    }
    
    private static boolean checkCollection(CollectionDomain item)
    {
        boolean ret = false;
        
        if (item != null)
        {
            String type = item.getType();
            String provider = item.getProvider();
            
            ret = checkData(type, provider);
        }
        
        return ret;
    }
    

}
