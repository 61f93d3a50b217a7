package wfr.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * A classe de <code>StringSemaphore</code> é responsável por manter o controle de identificadores
 * para que o sistema não processe as mesmas informações de forma paralela.<br>
 * <b>Exemplos de Uso:</b><br>
 * -Chamada de um serviço pelo seu nome.<br>
 * -Login de um usuário.<br>
 * -Qualquer operação que o sistema possa operar por identificadores e que não possam ser execultadas 
 * paralelamente.<br><br>
 * 
 * <b>Como usar:</b><br>
 * -Chamar o método estático <code>acquire</code> para criar e adquirir o lock de um identificador.<br>
 * -Ao finalizar as operações com este identificador chamar o método estático <code>release</code> para
 * liberar o lock.<br><br>
 *  
 * Obs.: Ao utilizar este método estes dois chamadas devem por óbvio estar circundados por blocos try e finally
 * para garantir a liberação do lock. 
 */
public class StringSemaphore{
	
	private static Logger logger = Logger.getLogger(StringSemaphore.class);
	
	private static ConcurrentHashMap<String, Semaphore> semaphores = new ConcurrentHashMap<String, Semaphore>();
	
	private static final Semaphore getSemaphore(String name){
		Semaphore semaphore = semaphores.get(name);
		if(semaphore == null){
			synchronized(semaphores){
				if((semaphore = semaphores.get(name)) == null){
					semaphore = new Semaphore(1, true);
					semaphores.put(name, semaphore);
				}
			}
		}
		return semaphore;
	}
	
	public static final void release(String name){
		Semaphore semaphore = getSemaphore(name);
		if(semaphore.availablePermits() == 0){
			// the name keeps its semaphore: a waiter and a later caller share it
			semaphore.release(1);
		}
	}
	
	public static final boolean acquire(String name, long timeout){
		try {
			return getSemaphore(name).tryAcquire(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			logger.error(e);
			return false;
		}
	}
	
}
