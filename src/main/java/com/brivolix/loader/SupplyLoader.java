/*
 * Gathers three related supply tables into one SupplyBeans asset for libGDX's AssetManager.
 * loadAsync does not parse the requested file itself; it reads supplyDepot.csv, supplyConfig.csv
 * and supplyPrice.csv from that file's directory. The depot and price tables become ID-keyed maps,
 * and the config is the first marked row of its table. loadSync returns the object stored in
 * saleBeans, so loadAsync must finish first on the same instance.
 */
package com.brivolix.loader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.brivolix.loader.beans.SupplyConfigBean;
import com.brivolix.loader.beans.SupplyDepotBean;
import com.brivolix.loader.beans.SupplyPriceBean;
import com.brivolix.utils.csvUtils.CsvReader;

import java.io.IOException;
import java.nio.charset.Charset;

public class SupplyLoader extends AsynchronousAssetLoader<SupplyLoader.SupplyBeans, SupplyLoader.Parameter> {

    /**
     * Set by loadAsync and read by loadSync, so it holds only the most recent load.
     */
    SupplyBeans saleBeans;

    public SupplyLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        saleBeans = new SupplyBeans();
        // Only the requested file's directory is used; its three sibling CSVs are read by fixed
        // names.
        FileHandle parent = file.parent();
        // The tables are read in this order, so if readConfig throws, prices are never read and
        // saleBeans keeps null prices.
        saleBeans.depots = readDepots(parent.child("supplyDepot.csv"));
        saleBeans.config = readConfig(parent.child("supplyConfig.csv"));
        saleBeans.prices = readPrices(parent.child("supplyPrice.csv"));
    }

    private ArrayMap<Integer, SupplyPriceBean> readPrices(FileHandle file) {
        ArrayMap<Integer, SupplyPriceBean> beans = new ArrayMap<>();
        // Each reader below skips one line, reads the headers, and keeps only rows whose "*"
        // column equals "*".
        CsvReader csvReader = new CsvReader(file.read(), Charset.defaultCharset());
        try {
            csvReader.skipLine(); // skip first row
            csvReader.readHeaders();
            while (csvReader.readRecord()) {
                if (!"*".equals(csvReader.get("*"))) {
                    continue;
                }
                SupplyPriceBean bean = LoaderParse.parse(csvReader, SupplyPriceBean.class);
                if (bean != null) {
                    // A repeated ID replaces the earlier bean, because ArrayMap.put overwrites
                    // existing keys.
                    beans.put(bean.getId(), bean);
                }
            }
        } catch (Exception e) {
            // Errors are printed and swallowed, so the caller gets the rows read so far.
            e.printStackTrace();
        } finally {
            csvReader.close();
        }
        return beans;
    }

    private ArrayMap<Integer, SupplyDepotBean> readDepots(FileHandle file) {
        ArrayMap<Integer, SupplyDepotBean> beans = new ArrayMap<>();
        CsvReader csvReader = new CsvReader(file.read(), Charset.defaultCharset());
        try {
            csvReader.skipLine();
            csvReader.readHeaders();
            while (csvReader.readRecord()) {
                if (!"*".equals(csvReader.get("*"))) {
                    continue;
                }
                SupplyDepotBean bean = LoaderParse.parse(csvReader, SupplyDepotBean.class);
                if (bean != null) {
                    // Depots are keyed by getId(), and a later row with the same ID wins.
                    beans.put(bean.getId(), bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            csvReader.close();
        }
        return beans;
    }

    /**
     * Returns the parsed first marked row, ignoring any rows after it; the finally block still
     * closes the reader on that early return.
     */
    private SupplyConfigBean readConfig(FileHandle file) {
        CsvReader csvReader = new CsvReader(file.read(), Charset.defaultCharset());
        try {
            csvReader.skipLine(); // skip first row
            csvReader.readHeaders();
            while (csvReader.readRecord()) {
                if (!"*".equals(csvReader.get("*"))) {
                    continue;
                }
                // the first marked row holds the config
                return LoaderParse.parse(csvReader, SupplyConfigBean.class);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            csvReader.close();
        }
        // Reached when no row is marked or an IOException was caught, so the load fails instead of
        // returning a missing config.
        throw new AssertionError();
    }

    @Override
    public SupplyBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return saleBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        return null;
    }

    /**
     * A plain holder, not a map: each field is filled by one of the three readers during
     * loadAsync.
     */
    public static class SupplyBeans {
        public SupplyConfigBean config;
        public ArrayMap<Integer, SupplyDepotBean> depots;
        public ArrayMap<Integer, SupplyPriceBean> prices;
    }

    public static class Parameter extends AssetLoaderParameters<SupplyBeans> {
    }

}
