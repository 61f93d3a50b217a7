/*
 * Runs queued compilations on a fixed number of worker threads. Callers queue CompileInfo entries
 * with compile or compileAndCopy, then call start(), which records the queue size and launches the
 * jobs. Each job takes entries from the shared ConcurrentLinkedQueue until it is empty: it asks
 * the system's rule manager for a source file, compiles it, and, when a hash was given, copies the
 * compiled output next to the destination folder. waitDone blocks until every job reports done,
 * and progress reports the share of entries already taken.
 */
package wfr.code;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.util.Functions;
import wfr.util.Logger;

public class CompilationPool {

    /**
     * Number of worker threads start() launches; the constructor replaces it only when given a
     * poolSize above zero.
     */
    private int size = 10;
    private List<CompileJob> jobList = new ArrayList<CompileJob>();
    private DBConnection db;
    private WFRSystem system;
    private int sizeTotal;
    /**
     * Shared by all workers; poll() hands each entry to exactly one of them.
     */
    private Queue<CompileInfo> infos = new ConcurrentLinkedQueue<CompileInfo>();
    
    private static Logger logger = Logger.getLogger(CompilationPool.class);
    /**
     * Checks every job every 100 ms and returns only when all of them are done, so it must follow
     * start().
     */
    public void waitDone( boolean showMessage ) throws Exception {
        boolean done = false;
        
        while ( !done ) {
            
            done = true;
            for ( int v = 0; v < jobList.size(); v++ ) {
                CompileJob job = jobList.get(v);
                
                // Stays true only if every job reports done.
                done = done && job.isDone();
            }
            try {
                Thread.sleep(100);
            } catch ( Exception e ) {
            }
            
        }
    }
    
    /**
     * Counts entries taken from the queue, not finished ones: with 20 queued and 5 left, (20 - 5)
     * / 20 = 0.75. It relies on sizeTotal, which start() sets.
     */
    public float progress() {
        return ( sizeTotal - infos.size() ) / (float) sizeTotal;  
    }
    
    private class CompileInfo {
        private String name;
        private String xml;
        private String destinationFolder;
        private String hash;
        
        public CompileInfo( String name, String xml, String destinationFolder ) {
            this.name =  name;
            this.xml = xml;
            this.destinationFolder = destinationFolder;
        }
        public CompileInfo( String name, String xml, String destinationFolder, String hash ) {
            this.name =  name;
            this.xml = xml;
            this.destinationFolder = destinationFolder;
            this.hash = hash;
        }
    }

    
    public void compile( String name, String xml, String destinationFolder ) {
        CompileInfo info = new CompileInfo(name, xml, destinationFolder);
        infos.add(info);
    }
    
    
    /**
     * compila e copia a classe para a pasta gerada, renomeando as classes para que possam ser identificadas. 
     * @param name - nome da classe wfr
     * @param destinationFolder - Pasta onde devem ser copiados os arquivos
     * @param relationship - hash adicionado ao nome da classe copiada
     */
    public void compileAndCopy( String name, String destinationFolder, String relationship ) {
        // The hash in the entry is what makes the worker copy the compiled class after compiling
        // it.
        CompileInfo info = new CompileInfo(name, null, destinationFolder, relationship);
        infos.add(info);
    }
    
    public CompilationPool( DBConnection db, WFRSystem system, int poolSize  ) {
        if ( poolSize > 0 )
            size = poolSize;
        this.db = db;
        this.system = system;
    }
    
    public CompilationPool( DBConnection db, WFRSystem system  ) {
        this.db = db;
        this.system = system;
    }
  
    /**
     * Queues an entry with no xml.
     */
    public void compile( String name, String destinationFolder ) {
        this.compile(name, null, destinationFolder);
    }
    
    /**
     * Entries should be queued before this call, because sizeTotal is captured here and only
     * workers started here drain the queue.
     */
    public void start() {
        sizeTotal = infos.size();
        
        for ( int v = 0; v < size; v++ ) {
            CompileJob job = new  CompileJob();
            jobList.add(job);
            job.start();
        }
    }
    
    private class CompileJob extends Thread {
        private boolean done = false;
        
        public boolean isDone() {
            return done;
        }
        
        private CompileInfo info;

        @Override
        public void run() {
            
            
            // Reset when the thread starts, so waitDone waits for this job until the queue is
            // empty.
            done = false;
            
            // Each pass polls once and stops at null, which means the queue is empty.
            info = infos.poll();
            while( info != null ) {
                try {

                    
                    logger.debug(CompilationPool.this.system.getCode(), "", a.a("") + info.name);
                    String src = CompilationPool.this.system.getRuleManager().createSourceFile(db, info.name);
                   
                    logger.debug(CompilationPool.this.system.getCode(), "", a.a("") + src);

                    
                    // Compiles the one generated source into the entry's destination folder,
                    // passing the entry's xml, which may be null.
                    Functions.compileFile(new String[] { src }, info.name, info.xml,  info.destinationFolder);
                    
                    // Only entries from compileAndCopy carry a non-empty hash, so only they are
                    // copied.
                    if ( info.hash != null && info.hash.length() > 0 ) {
                        
                        /**
                         * Pega o caminho do pacote do sourceCode.
                         */
                        String packagePath = a.a("") + system.getCode().toLowerCase() + File.separator + a.a("")  ;

                        String className = new File(src).getName().replace("", "").replace(a.a(""), "");
                        File  file;

                        // Outside .NET, the compiled file is found from the package path and class
                        // name. The copy goes under the parent of the destination folder, with the
                        // hash in its name.
                        if ( !Functions.isDotNetPlatform() ) {
                            //Para o arquivo compilado
                            file = new File(info.destinationFolder + packagePath + File.separator + className + a.a(""));

                            //Para o diretório de destino da cópia da classe
                            File toFile =  new File(new File(info.destinationFolder).getParent() + a.a("") + packagePath + File.separator
                                    + className + a.a("") + info.hash);

                            Functions.copyFileTo(file, toFile);
                        }
                        else {

                            //Para o arquivo compilado
                            file = new File(info.destinationFolder + packagePath + File.separator + packagePath.replace(a.a(""), a.a("")) + a.a("") + className + a.a("") );

                            //Para o diretório de destino da cópia da classe
                            File toFile =  new File(new File(info.destinationFolder).getParent() + a.a("") + packagePath + File.separator
                                    + packagePath.replace(a.a(""), a.a("")) + a.a("") + className + a.a("") + info.hash + a.a(""));

                            Functions.copyFileTo(file, toFile);
                        }
                        
                    }
                } catch ( Exception e ) {
                    // A failure is logged and the worker moves on to the next entry, so one bad
                    // entry does not stop the thread.
                    logger.error(e);
                }
                info = infos.poll();
            
            }

            // Set only after the queue is found empty; waitDone relies on this flag.
            done = true;
        }
        
    }
}
